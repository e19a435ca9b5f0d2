/*
 * Holds one chat message's sender name, text, kind and timestamp as strings. MessageAdapter reads
 * each one through its getter to choose and fill a row layout.
 */
package com.garlevio.bojafarmstayhotel.ui.chat.socketIO;

public class MessageFormat {

    private String Username;
    private String Message;
    /**
     * A Tipe of exactly "image" makes MessageAdapter treat Message as a source for Glide to load
     * instead of text.
     */
    private String Tipe;
    private String Time;

    public MessageFormat(String username, String message, String tipe, String time) {
        Username = username;
        Message = message;
        Tipe = tipe;
        Time = time;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getTipe() {
        return Tipe;
    }

    public void setTipe(String tipe) {
        Tipe = tipe;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

}

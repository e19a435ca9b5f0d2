/*
 * A function object that maps a regex match to the index where it starts.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import kotlin.text.MatchResult

object MatchFirstIndex: (MatchResult) -> Int {
    override fun invoke(it: MatchResult): Int {
        return it.range.first
    }
}

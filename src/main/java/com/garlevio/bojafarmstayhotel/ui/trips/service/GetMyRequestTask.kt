/*
 * The suspending invoke is empty, so calling it has no effect.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

internal class GetMyRequestTask {
    suspend operator fun invoke() {
    }
}

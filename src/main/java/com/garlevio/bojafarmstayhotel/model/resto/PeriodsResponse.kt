package com.garlevio.bojafarmstayhotel.model.resto

/**
 * One opening period of a service; no member is read.
 */
class PeriodsResponse

/*
 * Starts the TOP 10 movies row only after all movie row jobs complete.
 */
package com.telvitor.app.ui.home

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

/** Waits for movie rows to finish, then loads TOP 10 filmes. */
internal suspend fun awaitMovieRowsThenTop10(
    movieRowJobs: List<Job>,
    model: HomeViewModel,
) {
    movieRowJobs.joinAll()
    // Nothing is launched if the row is dropped.
    if (model.dropped(TOP10_ROW_ID)) return
    model.launchTop10MoviesRowJob()
}

/*
 * Runs one composition-plan fetch for the given taste and rows, then saves a returned plan, clears
 * the saved one when disabled, and writes nothing on failure.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.ui.moment.ProfileTaste

/** Fetches the composition plan in the background and saves or clears the stored one. */
private suspend fun fetchPlanInBackground(client: HomeCompositionClient, taste: ProfileTaste, infos: List<GenericRowInfo>) {
    when (val fetched = client.fetch(taste, infos, 10_000L)) {
        is HomeCompositionClient.Fetch.Plan -> client.save(fetched.plan)
        HomeCompositionClient.Fetch.Disabled -> client.clear() // disabled also drops any saved plan
        HomeCompositionClient.Fetch.Failed -> Unit // keep whatever is saved
    }
}

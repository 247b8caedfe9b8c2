/*
 * Refreshes the locally cached home composition plan from one server fetch, turning each fetch
 * outcome into save, clear or no action.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.ui.moment.ProfileTaste

// Busca o composition-plan no servidor com teto de 5s. Um plano recebido é salvo;
// uma resposta de desabilitado limpa o cache; falha ou timeout mantém o cache anterior.
internal suspend fun syncPlan(
    client: HomeCompositionClient,
    taste: ProfileTaste,
    infos: List<GenericRowInfo>,
) {
    when (val fetched = client.fetch(taste, infos, 5_000L)) {
        is HomeCompositionClient.Fetch.Plan -> client.save(fetched.plan)
        // Disabled and Failed are matched by value, without is, unlike Plan, which carries the
        // plan to be saved.
        HomeCompositionClient.Fetch.Disabled -> client.clear()
        // Falha/timeout: NÃO toca no cache → mantém a vitrine anterior sem piscar.
        HomeCompositionClient.Fetch.Failed -> Unit
    }
}

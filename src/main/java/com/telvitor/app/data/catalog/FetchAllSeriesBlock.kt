/*
 * Loads every series on the account, discards entries whose seriesId is not positive, converts the
 * rest to SeriesItem and removes those in blocked categories. The result is CatalogResult.Success,
 * or CatalogResult.Error with a message for each failure kind, plus the status code for HTTP
 * errors.
 */
package com.telvitor.app.data.catalog

import com.telvitor.app.domain.SeriesItem
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * Bloco: séries da conta, mapeadas para [SeriesItem], sem as de categorias bloqueadas.
 */
internal class FetchAllSeriesBlock(
    private val dataSource: CatalogDataSource,
) {
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke(): CatalogResult<List<SeriesItem>> = try {
        val blocked = dataSource.blockedSeriesCategoryIds()
        // The seriesId filter runs before mapping, so an entry with id 0 or below never reaches
        // toSeriesItem.
        dataSource.api.getSeries(dataSource.playerApiUrl(), categoryId = null)
            .filter { it.seriesId > 0 }
            .map { with(dataSource) { it.toSeriesItem() } }
            .filterNot { series -> series.categoryId?.let { it in blocked } == true }
            .let { CatalogResult.Success(it) }
    } catch (e: HttpException) {
        // Only this branch passes a code to Error; the other branches build Error from the message
        // alone.
        CatalogResult.Error(dataSource.httpErrorMessage(e.code()), e.code())
    } catch (e: SocketTimeoutException) {
        // The timeout and host catches must stay ahead of IOException, their superclass, to keep
        // their specific messages.
        CatalogResult.Error("A fonte demorou demais para responder (timeout).")
    } catch (e: UnknownHostException) {
        CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
    } catch (e: IOException) {
        CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
    } catch (e: Exception) {
        CatalogResult.Error("Erro inesperado ao carregar séries.")
    }
}

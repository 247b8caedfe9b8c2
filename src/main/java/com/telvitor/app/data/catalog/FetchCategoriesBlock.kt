/*
 * Fetches the VOD category list and keeps only entries with a non-blank id and name whose name the
 * data source does not flag as blocked. Each kept entry becomes a MovieCategory, and the list is
 * wrapped in CatalogResult.Success. Failures map to CatalogResult.Error the same way as in the
 * movie and series fetches.
 */
package com.telvitor.app.data.catalog

import com.telvitor.app.domain.MovieCategory
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * Bloco: lista categorias de VOD (filmes) disponíveis na fonte.
 */
internal class FetchCategoriesBlock(
    private val dataSource: CatalogDataSource,
) {
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke(): CatalogResult<List<MovieCategory>> = try {
        dataSource.api.getVodCategories(dataSource.playerApiUrl())
            .mapNotNull { category ->
                val id = category.categoryId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // An entry with id "12" and a blank name is dropped here, just as one with a null
                // or blank id is dropped on the line above.
                val name = category.categoryName?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // Categories are filtered by name here, while the movie and series fetches filter
                // items by category id.
                if (with(dataSource) { name.isBlockedCategoryName() }) return@mapNotNull null
                MovieCategory(id, name)
            }
            .let { CatalogResult.Success(it) }
    } catch (e: HttpException) {
        // The HTTP status code is kept on the Error, and the message comes from the data source.
        CatalogResult.Error(dataSource.httpErrorMessage(e.code()), e.code())
    } catch (e: SocketTimeoutException) {
        CatalogResult.Error("A fonte demorou demais para responder (timeout).")
    } catch (e: UnknownHostException) {
        CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
    } catch (e: IOException) {
        // Timeouts and unresolved hosts are caught above, so this branch gets only the remaining
        // IOException cases.
        CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
    } catch (e: Exception) {
        CatalogResult.Error("Erro inesperado ao carregar categorias.")
    }
}

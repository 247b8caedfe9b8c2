/*
 * Loads every movie on the account through the data source, converts each entry to MovieItem and
 * drops movies whose category id is in the blocked set before wrapping the list in
 * CatalogResult.Success. Any failure becomes CatalogResult.Error with a user-facing message, and
 * only HTTP failures also carry the status code.
 */
package com.telvitor.app.data.catalog

import com.telvitor.app.domain.MovieItem
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * Bloco: filmes da conta, mapeados para [MovieItem], sem os de categorias bloqueadas.
 */
internal class FetchAllMoviesBlock(
    private val dataSource: CatalogDataSource,
) {
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke(): CatalogResult<List<MovieItem>> = try {
        // The blocked ids are read first, inside the try, so a failure here also ends in the catch
        // chain below.
        val blocked = dataSource.blockedMovieCategoryIds()
        // A movie with a null categoryId is always kept; one with categoryId "7" is dropped only
        // if "7" is in blocked.
        dataSource.api.getVodStreams(dataSource.playerApiUrl(), categoryId = null).map { with(dataSource) { it.toMovieItem() } }
            .filterNot { movie -> movie.categoryId?.let { it in blocked } == true }
            .let { CatalogResult.Success(it) }
    } catch (e: HttpException) {
        CatalogResult.Error(dataSource.httpErrorMessage(e.code()), e.code())
    } catch (e: SocketTimeoutException) {
        // This and the next catch must stay above the IOException catch, because both are
        // IOException subclasses and would otherwise get the generic network message.
        CatalogResult.Error("A fonte demorou demais para responder (timeout).")
    } catch (e: UnknownHostException) {
        CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
    } catch (e: IOException) {
        CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
    } catch (e: Exception) {
        CatalogResult.Error("Erro inesperado ao carregar o catálogo de filmes.")
    }
}

/*
 * Holds the navigation route strings. Each *_PATTERN constant declares the placeholders of a
 * destination, and a matching builder fills them in to produce a concrete route. Builders
 * percent-encode text values with Uri.encode (the counterpart of the Uri.decode Navigation applies
 * to arguments, so a space stays a space), so characters such as '/', '&' or '?' cannot split a path
 * segment or query; Int ids are inserted as they are. Optional query arguments are dropped when
 * null, so a built route can omit parts of its pattern.
 */
package com.telvitor.app.navigation

/**
 * Rotas de navegação do app.
 */
object Routes {
    /**
     * Routes without arguments: each string is already the complete route.
     */
    const val BOOTSTRAP = "bootstrap"
    const val SPLASH = "splash"
    const val WELCOME = "welcome"

    /** Login: o argumento opcional `initialTab` define o painel inicial. */
    const val LOGIN_PATTERN = "login?initialTab={initialTab}"

    /** Monta a rota do Login abrindo no painel [initialTab]. */
    fun login(initialTab: Int = 0): String = "login?initialTab=$initialTab"
    const val HOME = "home"

    /** Abre a tela de Recarga com o login já preenchido. */
    const val RECARGA_PATTERN = "recarga/{username}/{password}"

    /** URL-encoda o login ao montar a rota de recarga (a senha pode ter caracteres especiais). */
    fun recarga(username: String, password: String): String =
        "recarga/${android.net.Uri.encode(username)}/${android.net.Uri.encode(password)}"

    /** Tela de perfil. */
    const val PROFILE = "profile"

    /** Tela de pesquisa. */
    const val SEARCH = "search"

    // ── Perfis ─

    /** Seletor de perfil. */
    const val PROFILE_SELECT = "profile_select"

    /** Edição de perfil. `profileId` fica vazio quando não informado. */
    const val PROFILE_EDIT_PATTERN = "profile_edit?profileId={profileId}"
    /**
     * A null id becomes an empty value, so profileEdit() gives "profile_edit?profileId=" and the
     * key is always present.
     */
    fun profileEdit(profileId: String? = null): String = "profile_edit?profileId=${profileId.orEmpty()}"

    /** Tela de personalização. */
    const val PREFERENCES = "preferences"

    /** Tela de recomendação do momento. */
    const val MOMENT = "moment"

    const val ONBOARDING = "onboarding"

    /** Tela de detalhes de um filme. Recebe o id do filme e, opcionalmente, o nome da categoria e a linha de origem. */
    const val MOVIE_DETAILS_PATTERN = "movie_details/{movieId}?categoryName={categoryName}&sourceRow={sourceRow}"
    /**
     * Series details take the same optional query arguments as movie details.
     */
    const val SERIES_DETAILS_PATTERN = "series_details/{seriesId}?categoryName={categoryName}&sourceRow={sourceRow}"

    /**
     * Episódios da série. Recebe o id da série e a temporada inicial.
     */
    const val SERIES_EPISODES_PATTERN = "series_episodes/{seriesId}/{initialSeason}"
    /**
     * Only non-null arguments are kept, and they are joined with '&'. For example,
     * seriesDetails(42, "Ação e Aventura") gives
     * "series_details/42?categoryName=A%C3%A7%C3%A3o+e+Aventura" (spaces become '+'). With neither
     * argument, the '?' is left out entirely.
     */
    fun seriesDetails(seriesId: Int, categoryName: String? = null, sourceRow: String? = null): String {
        val qsArgs = listOfNotNull(
            categoryName?.let { "categoryName=${android.net.Uri.encode(it)}" },
            sourceRow?.let { "sourceRow=${android.net.Uri.encode(it)}" },
        )
        return if (qsArgs.isEmpty()) "series_details/$seriesId"
        else "series_details/$seriesId?${qsArgs.joinToString("&")}"
    }
    /**
     * Same construction as seriesDetails, applied to the movie_details path.
     */
    fun movieDetails(movieId: Int, categoryName: String? = null, sourceRow: String? = null): String {
        val qsArgs = listOfNotNull(
            categoryName?.let { "categoryName=${android.net.Uri.encode(it)}" },
            sourceRow?.let { "sourceRow=${android.net.Uri.encode(it)}" },
        )
        return if (qsArgs.isEmpty()) "movie_details/$movieId"
        else "movie_details/$movieId?${qsArgs.joinToString("&")}"
    }
    /**
     * Both values fill path segments, so both are required. They are Ints and need no encoding.
     */
    fun seriesEpisodes(seriesId: Int, initialSeason: Int): String =
        "series_episodes/$seriesId/$initialSeason"

    /** Player do trailer. O `videoId` é URL-encoded. */
    const val TRAILER_PATTERN = "trailer/{videoId}"
    /**
     * Encoding keeps a video id that contains '/' inside the single {videoId} segment.
     */
    fun trailer(videoId: String): String =
        "trailer/${android.net.Uri.encode(videoId)}"

    /** Catálogo de filmes, opcionalmente aberto numa categoria. */
    const val MOVIES_CATALOG_PATTERN = "movies_catalog?categoryId={categoryId}&categoryName={categoryName}"
    /** Catálogo de séries. Mesmo formato que [MOVIES_CATALOG_PATTERN]. */
    const val SERIES_CATALOG_PATTERN = "series_catalog?categoryId={categoryId}&categoryName={categoryName}"

    /** Monta a rota de catálogo completo, opcionalmente abrindo numa categoria específica. */
    fun moviesCatalog(categoryId: String? = null, categoryName: String? = null): String {
        // Arguments are built in the pattern's order, and absent ones are left out. For example,
        // moviesCatalog(categoryId = "7") gives "movies_catalog?categoryId=7" with no categoryName
        // key.
        val qsArgs = listOfNotNull(
            categoryId?.let { "categoryId=${android.net.Uri.encode(it)}" },
            categoryName?.let { "categoryName=${android.net.Uri.encode(it)}" },
        )
        return if (qsArgs.isEmpty()) "movies_catalog" else "movies_catalog?${qsArgs.joinToString("&")}"
    }
    /**
     * Mirrors moviesCatalog for the series_catalog path.
     */
    fun seriesCatalog(categoryId: String? = null, categoryName: String? = null): String {
        val qsArgs = listOfNotNull(
            categoryId?.let { "categoryId=${android.net.Uri.encode(it)}" },
            categoryName?.let { "categoryName=${android.net.Uri.encode(it)}" },
        )
        return if (qsArgs.isEmpty()) "series_catalog" else "series_catalog?${qsArgs.joinToString("&")}"
    }

    // ── Filmografia do ator ─────────────────────────────────────
    /**
     * Filmografia de um ator. Recebe o id do ator, o nome a exibir e, opcionalmente,
     * o caminho da foto de perfil.
     */
    const val ACTOR_FILMOGRAPHY_PATTERN = "actor_filmography/{personId}?name={name}&profilePath={profilePath}"

    /**
     * name is mandatory, so the route always contains '?' followed by the name. profilePath is
     * appended only when it is non-null. For example, actorFilmography(5, "A B") gives
     * "actor_filmography/5?name=A+B".
     */
    fun actorFilmography(personId: Int, name: String, profilePath: String? = null): String {
        val args = listOfNotNull(
            "name=${android.net.Uri.encode(name)}",
            profilePath?.let { "profilePath=${android.net.Uri.encode(it)}" },
        )
        return "actor_filmography/$personId?${args.joinToString("&")}"
    }

    const val MY_LIST = "my_list_stub"
}

/*
 * Lists the genre families that GenreTaxonomy returns and FamilySafety filters on. The display
 * field holds the Portuguese label shown to the user, for example 'Ficção científica' for FICCAO.
 */
package com.telvitor.app.ui.moment

/** Famílias de gênero, com o nome exibido ao usuário. */
enum class GenreFamily(val display: String) {
    SUSPENSE("Suspense"),
    CRIME("Crime e investigação"),
    TERROR("Terror"),
    ACAO("Ação"),
    AVENTURA("Aventura"),
    COMEDIA("Comédia"),
    DRAMA("Drama"),
    ROMANCE("Romance"),
    FICCAO("Ficção científica"),
    FANTASIA("Fantasia"),
    ANIMACAO("Animação"),
    FAMILIA("Família"),
    DOCUMENTARIO("Documentário"),
    GUERRA("Guerra"),
    HISTORIA("História"),
    MUSICA("Música"),
    FAROESTE("Faroeste"),
}

/*
 * One mutable flag shared by every caller in the process, initially false.
 */
package com.telvitor.app.ui.home

// Flag por processo: marca que a mensagem do servidor já foi tratada nesta sessão.
// @Volatile porque pode ser lida e escrita de threads diferentes.
internal object ServerMessageSession {
    @Volatile var done = false
}

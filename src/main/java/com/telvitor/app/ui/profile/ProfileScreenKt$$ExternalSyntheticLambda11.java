/*
 * Holds fourteen captured values and, when invoked with a Composer and a changed value, passes
 * them unchanged to a static ProfileScreenKt method, so that method can run again later with the
 * same state, callbacks, text and int values. Every field is final and set once in the
 * constructor.
 */
package com.telvitor.app.ui.profile;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProfileScreenKt$$ExternalSyntheticLambda11 implements Function2 {
    public final ProfileUiState state;
    public final Function0 action1;
    public final Function0 action2;
    public final Function1 callback;
    public final Function0 action4;
    public final Function0 action5;
    public final Function0 action6;
    public final Function0 action7;
    public final Function0 action8;
    public final Function0 action9;
    public final String text;
    public final int flags1;
    public final int flags2;
    public final int flags3;

    /**
     * Argument order must match field order: swapping two Function0 actions would still compile
     * but wire the wrong handler.
     */
    public ProfileScreenKt$$ExternalSyntheticLambda11(ProfileUiState state, Function0 action1, Function0 action2,
            Function1 callback, Function0 action4, Function0 action5, Function0 action6, Function0 action7,
            Function0 action8, Function0 action9, String text, int flags1, int flags2, int flags3) {
        this.state = state;
        this.action1 = action1;
        this.action2 = action2;
        this.callback = callback;
        this.action4 = action4;
        this.action5 = action5;
        this.action6 = action6;
        this.action7 = action7;
        this.action8 = action8;
        this.action9 = action9;
        this.text = text;
        this.flags1 = flags1;
        this.flags2 = flags2;
        this.flags3 = flags3;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The casts throw ClassCastException if the caller passes anything other than a Composer
        // and an Integer.
        return ProfileScreenKt.$r8$lambda$I0ghmPPKPJm9BYdIoFFfc35UiDw(state, action1, action2, callback, action4,
                action5, action6, action7, action8, action9, text, flags1, flags2, flags3, (Composer) composer,
                (Integer) changed);
    }
}

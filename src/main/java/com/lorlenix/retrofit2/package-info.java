/**
 * Makes method parameters in this package non-null by default unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.lorlenix.retrofit2;

import javax.annotation.ParametersAreNonnullByDefault;

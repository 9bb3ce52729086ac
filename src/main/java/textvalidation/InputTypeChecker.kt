/*
 * Decides whether an Android text field holds sensitive input, judged by its input type, its
 * password masking or its current text matching an email or card-number pattern. Every check first
 * returns false without work while CrashGuard.isCrashing reports this object, and any Throwable is
 * passed to CrashGuard.handleThrowable before false is returned. isSensitiveField combines all six
 * checks, so a single true result marks the field sensitive.
 */
package textvalidation

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.TextView
import crashguard.CrashGuard

object InputTypeChecker {

    /**
     * Exact equality with the phone class, so a phone type carrying extra flag bits does not
     * match.
     */
    fun isPhoneInput(view: TextView?): Boolean {
        if (CrashGuard.isCrashing(this)) return false
        return try {
            view?.inputType == InputType.TYPE_CLASS_PHONE
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
            false
        }
    }

    /**
     * Also true when the text is masked by PasswordTransformationMethod, whatever the input type
     * says.
     */
    fun isPasswordInput(view: TextView?): Boolean {
        if (CrashGuard.isCrashing(this)) return false
        return try {
            (view?.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                    view?.transformationMethod is PasswordTransformationMethod)
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
            false
        }
    }

    fun isEmailInput(view: TextView?): Boolean {
        if (CrashGuard.isCrashing(this)) return false
        return try {
            // The cheap input-type test runs first; the text is only read and matched when it
            // fails.
            if (view?.inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                return true
            }

            val inputText = ViewTextReader.getText(view)
            // Null or empty text is rejected before the regex, so a blank email field is not
            // sensitive by content.
            if (inputText.isNullOrEmpty()) {
                return false
            }
            return Patterns.EMAIL_ADDRESS.matcher(inputText).matches()
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
            false
        }
    }

    fun isCreditCardNumber(view: TextView?): Boolean {
        if (CrashGuard.isCrashing(this)) return false
        return try {
            // Whitespace is removed first, so "4111 1111 1111 1111" counts as 16 characters and
            // falls inside the 12..19 length window.
            val inputText = ViewTextReader.getText(view)?.replace("\\s".toRegex(), "")
            if (inputText != null && inputText.length in 12..19) {
                // Luhn checksum over the digits, from the rightmost one
                var sum = 0
                // Starts false so the rightmost digit is added as is and every second digit to its
                // left is doubled.
                var alternate = false
                for (i in inputText.length - 1 downTo 0) {
                    val c = inputText[i]
                    if (!c.isDigit()) {
                        return false
                    }
                    var n = c.digitToInt()
                    if (alternate) {
                        n *= 2
                        if (n > 9) {
                            // A doubled digit above 9 is reduced to its digit sum, e.g. 8 doubled
                            // is 16, and 16 % 10 + 1 gives 7.
                            n = n % 10 + 1
                        }
                    }
                    sum += n
                    alternate = !alternate
                }
                // For "4111111111111111" the leading 4 doubles to 8, seven doubled ones give 14
                // and eight plain ones give 8, a sum of 30, so it passes.
                return sum % 10 == 0
            } else false
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
            false
        }
    }

    @JvmStatic
    fun isSensitiveField(view: View?): Boolean {
        if (CrashGuard.isCrashing(InputTypeChecker::class.java)) return false
        return try {
            // Any view that is not a TextView has no text or input type to inspect and is never
            // sensitive.
            if (view !is TextView) return false

            // Short-circuits left to right, so the type-only checks run before the card check that
            // reads the text.
            isPasswordInput(view) ||
                    isCreditCardNumber(view) ||
                    isNumberPasswordInput(view) ||
                    isVisiblePasswordInput(view) ||
                    isPhoneInput(view) ||
                    isEmailInput(view)
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, InputTypeChecker::class.java)
            false
        }
    }

    fun isNumberPasswordInput(view: TextView?): Boolean {
        if (CrashGuard.isCrashing(this)) return false
        return try {
            // Matches only the exact number-class plus password-variation combination.
            view?.inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
            false
        }
    }

    fun isVisiblePasswordInput(view: TextView?): Boolean {
        if (CrashGuard.isCrashing(this)) return false
        return try {
            view?.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
            false
        }
    }
}

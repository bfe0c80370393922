/*
 * Wraps SharedPrefUtil with typed getters and setters for camera settings, usage counters and
 * dialog flags, each tied to a string resource key with its own default. Each counter increase
 * reads the stored value and writes it back plus one. The derived checks shouldShowRateMyApp and
 * shouldShowBuyAdFree combine these counters and flags to decide when dialogs appear.
 */
package obdeno.basesettings

import android.content.Context

class AppSharedPref {

    companion object {
        /**
         * Kept as a string such as the default "200x200", not as separate numbers.
         */
        fun getTargetResolution(context: Context) = SharedPrefUtil.getStringByKey(context,
                R.string.pref_key_camerax_target_resolution, "200x200")

        /**
         * Stored as a string and converted with toInt, so a non-numeric stored value throws
         * NumberFormatException; the default is "0".
         */
        fun getLensFacing(context: Context) = SharedPrefUtil.getStringByKey(context,
                R.string.pref_key_camerax_lens_facing, "0").toInt()

        fun isBodySkeleton(context: Context) = SharedPrefUtil.getBooleanByKey(context,
                R.string.pref_key_camerax_is_body_skeleton, false)

        fun isOriginalImage(context: Context) = SharedPrefUtil.getBooleanByKey(context,
                R.string.pref_key_camerax_is_original_image, false)

        fun setIsOriginalImage(context: Context, value: Boolean) {
            SharedPrefUtil.putIntoSharedPref(context, R.string.pref_key_camerax_is_original_image, value)
        }

        fun isGraphicPreview(context: Context) = SharedPrefUtil.getBooleanByKey(context,
                R.string.pref_key_camerax_is_graphic_preview, false)

        fun setIsGraphicPreview(context: Context, value: Boolean) {
            SharedPrefUtil.putIntoSharedPref(context, R.string.pref_key_camerax_is_graphic_preview, value)
        }

        /**
         * Relies on SharedPrefUtil's own default for a missing key, unlike getTimesProcessed,
         * which passes 0 explicitly.
         */
        fun getSuccessCount(context: Context) = SharedPrefUtil.getIntByKey(context,
                R.string.pref_key_success_count)

        fun increaseSuccessCount(context: Context) {
            val currCount = getSuccessCount(context)
            SharedPrefUtil.putIntoSharedPref(context, R.string.pref_key_success_count, currCount + 1)
        }

        private fun wasBuyAdFreeDialogShown(context: Context) = SharedPrefUtil.getBooleanByKey(context,
                R.string.pref_key_is_buy_ad_free_shown)

        /**
         * Only stores true for the shown flag, which makes shouldShowBuyAdFree return false from
         * then on.
         */
        fun showBuyAdFreeDialog(context: Context) {
            SharedPrefUtil.putIntoSharedPref(context, R.string.pref_key_is_buy_ad_free_shown, true)
        }

        /**
         * True for any multiple of 3, including 0, so counts 0, 3 and 6 qualify and 1, 2 and 4 do
         * not.
         */
        fun shouldShowRateMyApp(context: Context) = getSuccessCount(context) % 3 == 0

        /**
         * Needs the flag unset and more than 3 successes: count 4 with the flag unset gives true,
         * while count 3 gives false.
         */
        fun shouldShowBuyAdFree(context: Context) = !wasBuyAdFreeDialogShown(context)
                && getSuccessCount(context) > 3

        fun getInterstitialCount(context: Context) = SharedPrefUtil.getIntByKey(context,
                R.string.pref_key_interstitial_count)

        fun increaseInterstitialCount(context: Context) {
            val currCount = getInterstitialCount(context)
            SharedPrefUtil.putIntoSharedPref(context, R.string.pref_key_interstitial_count, currCount + 1)
        }

        fun wasIntoMessageShown(context: Context) = SharedPrefUtil.getBooleanByKey(context,
                R.string.pref_key_show_intro_message, false)

        /**
         * Stores true, after which wasIntoMessageShown returns true instead of its false default.
         */
        fun showIntroMessage(context: Context) {
            SharedPrefUtil.putIntoSharedPref(context, R.string.pref_key_show_intro_message, true)
        }

        fun getTimesProcessed(context: Context) = SharedPrefUtil.getIntByKey(context,
                R.string.times_processed_pref_key, 0)

        fun increaseTimesProcessed(context: Context) {
            val currTimesProcessed = getTimesProcessed(context)
            SharedPrefUtil.putIntoSharedPref(context, R.string.times_processed_pref_key, currTimesProcessed + 1)
        }

        /**
         * Defaults to -1 when never set, so an unset value reads differently from zero coupons.
         */
        fun getFreeCoupons(context: Context) = SharedPrefUtil.getIntByKey(context,
                R.string.free_coupons_pref_key, -1)

        /**
         * Subtracts one with no lower bound: starting from the -1 default, it stores -2.
         */
        fun decreaseFreeCoupons(context: Context) {
            val currValue = getFreeCoupons(context)
            setFreeCoupons(context, currValue - 1)
        }

        fun setFreeCoupons(context: Context, newValue: Int) {
            SharedPrefUtil.putIntoSharedPref(context, R.string.free_coupons_pref_key, newValue)
        }

        fun getRemainingTime(context: Context) = SharedPrefUtil.getLongByKey(context,
                R.string.remaining_time_pref_key, 0)

        fun setRemainingTime(context: Context, currentTime: Long) {
            SharedPrefUtil.putIntoSharedPref(context, R.string.remaining_time_pref_key, currentTime)
        }
    }
}

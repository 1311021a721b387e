/*
 * Persists the settings of a second customer display in a private SharedPreferences file and
 * converts them to and from a DisplaySetup object or its JSON form. All state lives in the
 * preferences file, so each accessor reopens it through psCommon.context, and each setter writes
 * one key and commits synchronously. Background kinds and VFD kinds are stored as one-character
 * codes. Images and the logo are stored as Base64 strings, and images use 1-based numbered keys
 * plus a separate count. The batch methods walk every single-value accessor in a fixed order, so a
 * save followed by a read returns the same values.
 */
package com.zenvatix.siodroid.devices

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zenvatix.siobase.common.psCommon
import org.json.JSONObject

class SecondDisplayProperties {

    companion object {

        /**
         * Reassigned on every access before use, so it never needs earlier initialisation, but
         * psCommon.context must already be set when any member is first touched.
         */
        private var prefs: SharedPreferences? = null
        private const val PREFS_FILENAME = "com.zenvatix.seconddisplay.prefs"
        /**
         * Short key names are the on-disk identifiers in the preferences file; renaming one
         * orphans values already stored under the old key.
         */
        private const val KEY_BACKGROUND_DISPLAY_KIND = "BDK"
        private const val KEY_BACKGROUND_WEB_SITE = "BWS"
        private const val KEY_BACKGROUND_IMAGES_TIMELAPSE = "ITL"
        private const val KEY_BACKGROUND_IMAGES_COUNT = "ICO"
        private const val KEY_BACKGROUND_IMAGE = "IMG"
        private const val KEY_VFD_KIND = "VFK"
        private const val KEY_MAIN_TEXT = "MTX"
        private const val KEY_BACKGROUND_LOGO = "BLO"

        private const val KEY_VFD_COLS = "VCO"
        private const val KEY_VFD_ALIGN = "VAL"
        private const val KEY_VFD_SIZE = "VSZ"



        var backgroundDisplayKind: BackgroundKind
            get() {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                return when(prefs!!.getString(KEY_BACKGROUND_DISPLAY_KIND, "N")) {
                    "N" -> BackgroundKind.NONE
                    "W" -> BackgroundKind.WEBPAGE
                    "I" -> BackgroundKind.SINGLE_IMAGE
                    "C" -> return BackgroundKind.CAROUSEL_IMAGES
                    else -> return BackgroundKind.NONE
                }
            }
            set(kind){
                // This duplicates getBackgroundKeyFromKind, so a new BackgroundKind must be added
                // in both places, or it will be saved as N.
                val toInsert = when(kind) {
                    BackgroundKind.WEBPAGE -> "W"
                    BackgroundKind.SINGLE_IMAGE -> "I"
                    BackgroundKind.CAROUSEL_IMAGES -> "C"
                    else -> "N"
                }
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                val editor = prefs!!.edit()
                editor.putString(KEY_BACKGROUND_DISPLAY_KIND,toInsert)
                // commit() writes to disk before returning, so a read that follows straight after
                // sees the new value.
                editor.commit()
            }

        var backgroundWebSite: String
            get() {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                // The non-null default means this returns a fixed default URL until a site has
                // been saved.
                return prefs!!.getString(KEY_BACKGROUND_WEB_SITE, "https://blank.org/")!!
            }
            set(site) {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                val editor = prefs!!.edit()
                editor.putString(KEY_BACKGROUND_WEB_SITE, site)
                editor.commit()
            }

        var backgroundImagesTimeLapse: Int
            get() {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                // Defaults to 60 when never set; the unit is decided by whatever consumes this
                // value.
                return prefs!!.getInt(KEY_BACKGROUND_IMAGES_TIMELAPSE, 60)
            }
            set(value) {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                val editor = prefs!!.edit()
                editor.putInt(KEY_BACKGROUND_IMAGES_TIMELAPSE, value)
                editor.commit()
            }

        var backgroundImagesCount: Int
            get() {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                // When never set, this returns 0, so getBackgroundImages yields an empty list.
                return prefs!!.getInt(KEY_BACKGROUND_IMAGES_COUNT, 0)
            }
            set(value) {
                prefs = psCommon.context.getSharedPreferences(
                        PREFS_FILENAME, Context.MODE_PRIVATE
                )
                val editor = prefs!!.edit()
                editor.putInt(KEY_BACKGROUND_IMAGES_COUNT, value)
                editor.commit()
            }



        /**
         * Decodes the Base64 text stored under IMG plus the index. A missing or empty entry yields
         * a zero-length array, and text that is not valid Base64 makes Base64.decode throw.
         */
        fun getBackgroundImage(index: Int): ByteArray {
            prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val strImage = prefs!!.getString(composeImageKey(index), null)
            return if (!strImage.isNullOrEmpty()) {
                android.util.Base64.decode(strImage, android.util.Base64.DEFAULT)
            } else {
                kotlin.ByteArray(0)
            }
        }

        /**
         * Returns the stored text without decoding it, mapping both a missing and an empty entry
         * to an empty string.
         */
        fun getBackgroundImageBase64(index: Int): String {
            prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val strImage = prefs!!.getString(composeImageKey(index), null)
            return if (!strImage.isNullOrEmpty()) {
                strImage
            } else {
                ""
            }
        }

        /**
         * Encodes the bytes with Base64.DEFAULT, which inserts line breaks; the decoder accepts
         * them when reading back.
         */
        fun setBackgroundImage(index: Int, bytes: ByteArray) {
            prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val editor = prefs!!.edit()
            editor.putString(composeImageKey(index), android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT))
            editor.commit()
        }

        /**
         * Stores the string exactly as given, so getBackgroundImage can only decode it if the
         * caller passes valid Base64.
         */
        fun setBackgroundImage(index: Int, value: String) {
            prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val editor = prefs!!.edit()
            editor.putString(composeImageKey(index), value)
            editor.commit()
        }

        /**
         * Reads entries 1 through backgroundImagesCount. Indexes without a stored image contribute
         * empty strings, so the list length always equals the count.
         */
        private fun getBackgroundImages(): ArrayList<String> {
            val imagesCount = this.backgroundImagesCount
            val retArray = arrayListOf<String>()
            for (index in 1..imagesCount) {
                val str = this.getBackgroundImageBase64(index)
                // Inserting at index - 1 always appends, because the list holds exactly index - 1
                // items at that point; for example, with a count of 3, the inserts land at 0, 1
                // and 2.
                retArray.add(index -1, str )
            }
            return retArray
        }

        // Image keys are 1-based: IMG1, IMG2, ...
        private fun composeImageKey(index: Int) : String {
            return KEY_BACKGROUND_IMAGE + index
        }

        /**
         * Uses the same code table as the backgroundDisplayKind getter; an empty string or an
         * unknown code gives NONE.
         */
        fun getBackgroundKindFromKey(value: String): BackgroundKind {
            return when(value) {
                "N" -> BackgroundKind.NONE
                "W" -> BackgroundKind.WEBPAGE
                "I" -> BackgroundKind.SINGLE_IMAGE
                "C" -> return BackgroundKind.CAROUSEL_IMAGES
                else -> return BackgroundKind.NONE
            }
        }

        /**
         * NONE and any other unlisted kind both map to N.
         */
        fun getBackgroundKeyFromKind(value: BackgroundKind): String {
            return when(value) {
                BackgroundKind.WEBPAGE -> "W"
                BackgroundKind.SINGLE_IMAGE -> "I"
                BackgroundKind.CAROUSEL_IMAGES -> "C"
                else -> "N"
            }
        }

        /**
         * Same lookup as getBackgroundImageBase64, but for the single logo key.
         */
        fun getBackgroundLogoBase64() : String {
            prefs = psCommon.context.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val strImage = prefs!!.getString(KEY_BACKGROUND_LOGO, null)
            return if (!strImage.isNullOrEmpty()) {
                strImage
            } else {
                ""
            }
        }

        fun setBackgroundLogo(value: String) {
            prefs = psCommon.context.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val editor = prefs!!.edit()
            editor.putString(KEY_BACKGROUND_LOGO, value)
            editor.commit()
        }
        /**
         * Uses the same Base64.DEFAULT encoding as setBackgroundImage, so getBackgroundLogo can
         * decode the result.
         */
        fun setBackgroundLogo(bytes: ByteArray) {

            prefs = psCommon.context.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val editor = prefs!!.edit()
            editor.putString(KEY_BACKGROUND_LOGO, android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT))
            editor.commit()
        }
        /**
         * Returns a zero-length array when no logo is stored or the stored text is empty.
         */
        fun getBackgroundLogo(): ByteArray {

            prefs = psCommon.context.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val strImage = prefs!!.getString(KEY_BACKGROUND_LOGO, null)
            return if (!strImage.isNullOrEmpty()) {
                android.util.Base64.decode(strImage, android.util.Base64.DEFAULT)
            } else {
                kotlin.ByteArray(0)
            }
        }

        fun getVfdKind(): VFDKind {
            prefs = psCommon.context.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            // Defaults to the four-row code 4 when never set.
            val value = prefs!!.getString(KEY_VFD_KIND, "4")!!
            return getVFDKindFromKey(value)
        }

        fun setVfdKind(value: VFDKind) {
            prefs = psCommon.context.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val editor = prefs!!.edit()
            editor.putString(KEY_VFD_KIND, getVFDKeyFromKind(value))
            editor.commit()
        }

        /**
         * Stores the raw code without validation. An unrecognised value is kept on disk but reads
         * back as FOUR_ROWNS through getVFDKindFromKey.
         */
        fun setVfdKind(value: String) {
            prefs = psCommon.context.getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE
            )
            val editor = prefs!!.edit()
            editor.putString(KEY_VFD_KIND, value)
            editor.commit()
        }

        /**
         * Any code other than 2, including an empty string, resolves to FOUR_ROWNS.
         */
        fun getVFDKindFromKey(value: String): VFDKind {
            return when(value) {
                "4" -> VFDKind.FOUR_ROWNS
                "2" -> VFDKind.TWO_ROWS
                else -> VFDKind.FOUR_ROWNS
            }
        }

        /**
         * The when has no else, so adding a VFDKind value stops this from compiling until a code
         * is assigned.
         */
        fun getVFDKeyFromKind(value: VFDKind): String {
            return when(value) {
                VFDKind.FOUR_ROWNS -> "4"
                VFDKind.TWO_ROWS -> "2"
            }
        }

        /**
         * Column count, alignment and size are kept as plain strings with defaults 30, R and M,
         * and the values are stored exactly as given.
         */
        var vfdKindCols: String
            get() {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                return prefs!!.getString(KEY_VFD_COLS, "30")!!
            }
            set(value) {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                val editor = prefs!!.edit()
                editor.putString(KEY_VFD_COLS,value)
                editor.commit()
            }

        var vfdKindAlign: String
            get() {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                return prefs!!.getString(KEY_VFD_ALIGN, "R")!!
            }
            set(value) {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                val editor = prefs!!.edit()
                editor.putString(KEY_VFD_ALIGN,value)
                editor.commit()
            }

        var vfdKindSize: String
            get() {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                return prefs!!.getString(KEY_VFD_SIZE, "M")!!
            }
            set(value) {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                val editor = prefs!!.edit()
                editor.putString(KEY_VFD_SIZE,value)
                editor.commit()
            }

        /**
         * Defaults to an empty string when no main text has been saved.
         */
        var mainText: String
            get() {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                return prefs!!.getString(KEY_MAIN_TEXT, "")!!
            }
            set(value) {
                prefs = psCommon.context.getSharedPreferences(
                    PREFS_FILENAME, Context.MODE_PRIVATE
                )
                val editor = prefs!!.edit()
                editor.putString(KEY_MAIN_TEXT,value)
                editor.commit()
            }


        /**
         * Round-trips the JSONObject through its string form so Gson can map it onto DisplaySetup.
         * A field whose JSON type does not match makes Gson throw before anything is written.
         */
        fun savePropertiesBatch(displayProperties: JSONObject) {
            val myDisplaySetup: DisplaySetup =
                Gson().fromJson(displayProperties.toString(), DisplaySetup::class.java)
            savePropertiesBatch(myDisplaySetup)
        }

        /**
         * Writes each field in turn, with one commit per field. An exception partway through
         * leaves the earlier fields saved and the later ones unchanged.
         */
        fun savePropertiesBatch(displayProperties: DisplaySetup) {

            backgroundDisplayKind = getBackgroundKindFromKey(displayProperties.backgroundKind)
            backgroundWebSite = displayProperties.backgroundWebUrl
            backgroundImagesTimeLapse = displayProperties.backgroundTimeLapse
            // The count is set to the new list size, but image keys above that count from an
            // earlier, longer list stay in the file. getBackgroundImages reads only up to the
            // count, so those old keys are ignored.
            backgroundImagesCount = displayProperties.backgroundImages.size
            setBackgroundLogo(displayProperties.backgroundLogo)
            // withIndex is 0-based, so index + 1 maps the first list entry to IMG1, matching the
            // range read back in getBackgroundImages.
            for ((index, img) in displayProperties.backgroundImages.withIndex()) {
                setBackgroundImage(index + 1, img)
            }
            // Uses the String overload, so the incoming code is saved as is rather than being
            // normalised through VFDKind.
            setVfdKind(displayProperties.vfdKind)
            vfdKindCols = displayProperties.vfdKindCols
            vfdKindAlign = displayProperties.vfdKindAlign
            vfdKindSize = displayProperties.vfdKindSize
            mainText = displayProperties.textMain
        }

        /**
         * Includes the image list and logo as Base64 strings, making this the counterpart of
         * savePropertiesBatch. The result can be large when many images are stored.
         */
        fun getFullPropertiesBatch(): DisplaySetup {

            val myDisplaySetup = DisplaySetup()
            myDisplaySetup.backgroundKind = getBackgroundKeyFromKind(backgroundDisplayKind)
            myDisplaySetup.backgroundWebUrl = backgroundWebSite
            myDisplaySetup.backgroundTimeLapse = backgroundImagesTimeLapse
            // Calls getBackgroundImages, which reads backgroundImagesCount and then one key per
            // image.
            myDisplaySetup.backgroundImages = getBackgroundImages()
            myDisplaySetup.vfdKind = getVFDKeyFromKind(getVfdKind())
            myDisplaySetup.vfdKindCols = vfdKindCols
            myDisplaySetup.vfdKindAlign = vfdKindAlign
            myDisplaySetup.vfdKindSize = vfdKindSize
            myDisplaySetup.textMain = mainText
            myDisplaySetup.backgroundLogo = getBackgroundLogoBase64()
            return myDisplaySetup
        }

        /**
         * Leaves backgroundImages and backgroundLogo unset, so they keep whatever DisplaySetup
         * assigns on construction. Passing this result to savePropertiesBatch would overwrite the
         * stored images and logo with those values.
         */
        fun getPropertiesBatch(): DisplaySetup {

            val myDisplaySetup = DisplaySetup()
            myDisplaySetup.backgroundKind = getBackgroundKeyFromKind(backgroundDisplayKind)
            myDisplaySetup.backgroundWebUrl = backgroundWebSite
            myDisplaySetup.backgroundTimeLapse = backgroundImagesTimeLapse
            myDisplaySetup.vfdKind = getVFDKeyFromKind(getVfdKind())
            myDisplaySetup.vfdKindCols = vfdKindCols
            myDisplaySetup.vfdKindAlign = vfdKindAlign
            myDisplaySetup.vfdKindSize = vfdKindSize
            myDisplaySetup.textMain = mainText
            return myDisplaySetup
        }

        /**
         * Builds on getPropertiesBatch, so the JSON carries no image or logo data. Gson serialises
         * the object to a string, which JSONObject then parses back into a tree.
         */
        fun getJSONPropertiesBatch(): JSONObject {

            val myDisplaySetup = getPropertiesBatch()
            val gson = Gson()
            val json = gson.toJson(myDisplaySetup)
            return JSONObject(json)
        }
    }
}

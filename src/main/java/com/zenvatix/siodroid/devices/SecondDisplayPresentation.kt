/*
 * Drives a secondary-screen presentation that imitates a customer display: a text area sized like
 * a fixed-column VFD with one of four backgrounds (none, one image, rotating images or a web
 * page). onCreate inflates the layout and runs initializeUI, which reads every setting from
 * SecondDisplayProperties, sizes the text area and picks the background. Two worker threads post
 * view changes to the main looper: ImagesThread rotates background bitmaps, and AutoHideThread
 * hides the text area after a period with no updates. activateVfd restarts that timer, and every
 * text update goes through it, so each update makes the text area visible again.
 */
package com.zenvatix.siodroid.devices

import android.annotation.SuppressLint
import android.app.Presentation
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvatix.siodroid.R
import kotlinx.android.synthetic.main.activity_second.*

class SecondDisplayPresentation(outerContext: Context, display: Display) : Presentation(outerContext, display) {

    var autohideprocess: AutoHideThread? = null
    var backgroundprocess: ImagesThread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setOnDismissListener {
            // Both dismissal and onStop clear this shared reference, so the rest of the program
            // sees no live presentation after either event.
            pIntegratedDisplayCommon.mSecondDisplay = null
        }

        CommonVariables.initializeFonts(context)

        // The synthetic view properties such as textView only resolve after the layout is set, so
        // initializeUI must run after this line.
        setContentView(R.layout.activity_second)

        initializeUI()
    }

    override fun onStart() {
        super.onStart()

        // Resumes the carousel if it was stopped by onStop.
        if (SecondDisplayProperties.backgroundDisplayKind == BackgroundKind.CAROUSEL_IMAGES &&
                backgroundprocess?.terminatethread == true) {
            // A stopped Thread cannot be restarted, so a new ImagesThread is built; it starts
            // again from image 1.
            backgroundprocess = ImagesThread(imageview_second)
            backgroundprocess!!.start()
        }
    }

    override fun onStop() {
        super.onStop()

        // The flag stops the loop on its next check, and the interrupt ends a sleep already in
        // progress, so both are set.
        backgroundprocess?.terminatethread = true
        backgroundprocess?.interrupt()

        pIntegratedDisplayCommon.mSecondDisplay = null
    }

    @SuppressLint("NewApi")
    override fun show() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The window type has to be set before super.show adds the window, so the order of
            // these calls matters.
            window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }

        super.show()
    }

    fun initializeUI() {

        initializeVFDSize()
        initializeLogo()
        initializeMainSize()
        // If the kind matches no branch, no background view is changed and any carousel thread
        // keeps running.
        var mBackgroundDisplayKind = SecondDisplayProperties.backgroundDisplayKind

        when (mBackgroundDisplayKind) {
            BackgroundKind.NONE -> {
                initializeUI_None()
            }
            BackgroundKind.SINGLE_IMAGE -> {
                initializeUI_Images(true)
            }
            BackgroundKind.CAROUSEL_IMAGES -> {
                initializeUI_Images(false)
            }
            BackgroundKind.WEBPAGE -> {
                initializeUI_Web()
            }
            else -> {

            }
        }
    }

    private fun initializeLogo() {
        val logo = SecondDisplayProperties.getBackgroundLogoBase64()
        // A null or empty encoded logo leaves the logo view as the layout defines it, and the byte
        // buffer is never read.
        if (logo == null || logo == "") return

        val logobuffer = SecondDisplayProperties.getBackgroundLogo()
        val bmp = BitmapFactory.decodeByteArray(logobuffer, 0, logobuffer.size)
        imageview_logo.setImageBitmap(bmp)
    }

    private fun initializeMainSize () {
        textCaption.text = SecondDisplayProperties.mainText
    }

    private fun initializeVFDSize() {

        textView.setTypeface(CommonVariables.tf_b)

        // "B" gives 30sp and "S" gives 18sp; any other value, null included, falls back to 24sp.
        when(SecondDisplayProperties.vfdKindSize) {
            "B" -> {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            }
            "S" -> {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }
            else -> {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            }
        }

        // Any alignment other than "L", "R" or "C" leaves the gravity from the layout.
        when(SecondDisplayProperties.vfdKindAlign) {
            "L" -> {
                layoutVFDOutter.gravity = Gravity.LEFT
            }
            "R" -> {
                layoutVFDOutter.gravity = Gravity.RIGHT
            }
            "C" -> {
                layoutVFDOutter.gravity = Gravity.CENTER_HORIZONTAL
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            textView.elevation = 30f

        val numCars = SecondDisplayProperties.vfdKindCols

        // The sample line has one character per configured column. For example, "20" gives 20
        // digits, and any value other than "20" or "40" gives 30 digits.
        var line = when (numCars) {
            "20" -> "12345678901234567890"
            "40" -> "1234567890123456789012345678901234567890"
            else -> "123456789012345678901234567890"
        }

        if (SecondDisplayProperties.getVfdKind() == VFDKind.TWO_ROWS) {

            textView.maxLines = 2
            textView.minLines = 2
            textView.setLines(2)
            textView.text = "$line\n$line"
            // Measuring with zero specs (UNSPECIFIED) gives the natural size of the sample text in
            // the chosen font and size.
            textView.measure(0,0)
        }

        if (SecondDisplayProperties.getVfdKind() == VFDKind.FOUR_ROWNS) {

            textView.maxLines = 4
            textView.minLines = 4
            textView.setLines(4)
            textView.text = "$line\n$line\n$line\n$line"
            textView.measure(0,0)
        }

        // If the VFD kind is neither two nor four rows, no measure runs here, so these values are
        // whatever an earlier layout pass left.
        val oHeight = textView.measuredHeight
        val oWidth = textView.measuredWidth
        // The frame gets 40dp beyond the text in each direction. For example, 300px of text at
        // density 2.0 gives a minimum width of 380px.
        layoutVFD.minimumWidth = (oWidth + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics)).toInt()
        layoutVFD.minimumHeight = (oHeight + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics)).toInt()

        try {
            val versionName = context.packageManager
                    .getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        activateVfd()
        // The sample text is only used to size the frame, so it is cleared before the display is
        // shown.
        textView.setText("")
    }

    // Rotates background bitmaps until it is interrupted or terminatethread is set, and posts each
    // bitmap to the main thread.
    class ImagesThread(isecond: ImageView) : Thread() {
        var terminatethread: Boolean = false
        var imageview_second: ImageView? = isecond

        override fun run() {
            var i = 1
            // interrupted() also clears the flag, which is why terminatethread is checked as a
            // second stop signal.
            while (!Thread.interrupted()) {

                if (terminatethread) return

                // A failed load or decode is ignored, but the sleep and the index step still
                // happen, so a bad image only skips its turn.
                try {
                    try {
                        val imgbuffer = SecondDisplayProperties.getBackgroundImage(i)
                        val bmp = BitmapFactory.decodeByteArray(imgbuffer, 0, imgbuffer.size)

                        val h = Handler(Looper.getMainLooper())
                        h.post {
                            imageview_second!!.setImageBitmap(bmp)
                        }
                    }
                    catch (ex: Exception) {

                    }

                    Thread.sleep(SecondDisplayProperties.backgroundImagesTimeLapse.toLong())

                    i++
                    if (i > SecondDisplayProperties.backgroundImagesCount) {
                        i = 1
                    }

                } catch (e: InterruptedException) {
                    return
                }

            }

        }
    }

    // Shows the given layout, then hides it after 45 seconds. An interrupt during the wait makes
    // it visible again and ends the thread.
    class AutoHideThread(outter: LinearLayout) : Thread() {

        var outterLayout: LinearLayout? = outter

        override fun run() {
            try {
                val h = Handler(Looper.getMainLooper())
                h.post { outterLayout!!.visibility = View.VISIBLE }

                // Calling activateVfd interrupts this sleep and starts a new thread, so the 45
                // seconds count from the most recent activation.
                Thread.sleep(45000)

                h.post { outterLayout!!.visibility = View.GONE }

            } catch (e: InterruptedException) {

                val h = Handler(Looper.getMainLooper())
                h.post { outterLayout!!.visibility = View.VISIBLE }

                return
            }

        }
    }

    private fun initializeUI_None() {

        webview_second.visibility = View.GONE
        imageview_second.visibility = View.GONE

        //try to stop the background images thread if it was alive
        try {
            if (backgroundprocess != null) {
                backgroundprocess!!.terminatethread = true
                backgroundprocess!!.interrupt()
            }
        } catch (e: Exception) {
            //empty
        }

    }

    private fun initializeUI_Images(single: Boolean) {
        webview_second.visibility = View.GONE
        imageview_second.visibility = View.VISIBLE

        // The branch follows the stored property rather than the argument. A new carousel thread
        // always starts only after any earlier one has been told to stop, so two threads do not
        // rotate images into the same view.
        if (SecondDisplayProperties.backgroundDisplayKind == BackgroundKind.SINGLE_IMAGE) {
            try {
                if (backgroundprocess != null) {
                    backgroundprocess!!.terminatethread = true
                    backgroundprocess!!.interrupt()
                }
            } catch (e: Exception) {
                //empty
            }

            // A single background always uses image index 1.
            val imagebuffer = SecondDisplayProperties.getBackgroundImage(1)
            val bmp = BitmapFactory.decodeByteArray(imagebuffer, 0, imagebuffer.size)

            imageview_second.setImageBitmap(bmp)

        } else {
            try {
                if (backgroundprocess != null) {
                    backgroundprocess!!.terminatethread = true
                    backgroundprocess!!.interrupt()
                }
            } catch (e: Exception) {
                //empty
            }

            backgroundprocess = ImagesThread(imageview_second)
            backgroundprocess!!.start()

        }

    }

    private fun initializeUI_Web() {

        webview_second.visibility = View.VISIBLE
        imageview_second.visibility = View.GONE

        //try to stop the background images thread if it was alive
        try {
            if (backgroundprocess != null) {
                backgroundprocess!!.terminatethread = true
                backgroundprocess!!.interrupt()
            }
        } catch (e: Exception) {
            //empty
        }

        // A plain WebViewClient makes links open inside this WebView rather than being handed to
        // another app.
        webview_second.webChromeClient = WebChromeClient()
        webview_second.webViewClient = WebViewClient()
        // History and cache are cleared so each call loads the configured site fresh.
        webview_second.clearHistory()
        webview_second.clearCache(true)

        webview_second.settings.javaScriptEnabled = true
        webview_second.settings.javaScriptCanOpenWindowsAutomatically = true
        webview_second.settings.domStorageEnabled = true


        webview_second.loadUrl(SecondDisplayProperties.backgroundWebSite)

    }

    fun clearContents() {
        textView.text = ""
    }

    fun simulateText() {
        var versionName: String
        try {
            versionName = context.packageManager
                    .getPackageInfo(context.packageName, 0).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = ""
        }

        activateVfd()
        // The first message stays for 4 seconds, the second for another 4, and then the text is
        // cleared. The two callbacks are posted whether or not other text arrives in the meantime.
        textView.setText("SIODISPLAY\nVersion: $versionName")

        val h = Handler(Looper.getMainLooper())
        h.postDelayed({
            textView.setText("© 2019 SAMPLE SOFTWARE\nAll rights reserved.")

            h.postDelayed({
                textView.setText("")
            }, 4000)

        }, 4000)
    }

    fun resetContents() {
        // This reapplies every setting, which restarts the carousel thread if that kind is
        // selected, and then runs the timed startup messages.
        this.initializeUI()

        simulateText()
    }

    fun displayContents(line1: String, line2: String, line3: String, line4: String) {
        // Each update restarts the auto-hide timer, so the text area reappears if it had been
        // hidden.
        activateVfd()

        when (SecondDisplayProperties.getVfdKind()) {
            // line3 and line4 are used only for the four-row kind. Every other kind shows the
            // first two lines.
            VFDKind.TWO_ROWS -> textView.text = line1 + "\n" + line2
            VFDKind.FOUR_ROWNS -> textView.text = line1 + "\n" + line2 + "\n" + line3 + "\n" + line4
            else -> textView.text = line1 + "\n" + line2
        }
    }

    fun activateVfd() {

        //try to kill the autohide function if it was alive
        try {
            // Interrupting the old thread makes it post VISIBLE; the new thread also posts
            // VISIBLE, so the text area is shown either way.
            if (autohideprocess != null) autohideprocess!!.interrupt()
        } catch (e: Exception) {
            //empty
        }

        autohideprocess = AutoHideThread(layoutVFD)
        autohideprocess!!.start()
    }

    fun <T : View> bind(res: Int): Lazy<T> {
        @Suppress("UNCHECKED_CAST")
        return lazy { findViewById<View>(res) as T }
    }
}

package com.daltevo.overvoice

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.google.gson.Gson
import java.io.InputStream
import java.util.Locale

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener
{

    private lateinit var heroData : HeroesModel
    private lateinit var mAdView : AdView

    // If actionBarTitle is null after loading the Activity there is a problem loading the
    // layout file for the Action Bar
    private var actionBarTitle : TextView? = null

    // The selected language on settings
    private lateinit var selectedLanguage: String

    // A split install manager to deal with language editing
    private lateinit var splitInstallManager: SplitInstallManager
    // Holds 0 until startInstall succeeds. cancelDownload passes whatever value it holds.
    private var mySessionId = 0

    // A request code for the download confirmation dialog
    private val downloadRequestCode = 123

    // The last fragment selected on the bottom navigation, restored when the language dialog
    // is dismissed
    private var lastFrag = R.id.heroes_option

    /*
        The listener that keeps track of everything related to the download of languages using the
        SplitInstallManager
        States:
        1) Pending    -> Nothing to show
        2) Downloading-> Shows the download bar and a small text to the user
        3) Downloaded -> Informs the download finished
        4) Installing -> Informs the language is being installed
        5) Installed  -> Saves the language, recreates the Activity and removes the other languages
        6) Failed     -> Error
        7) Canceled   -> Hides the download bar
        8) RequiresUserConfirmation -> Asks the user to confirm the download
        9) Canceling  -> Informs the download is being canceled
     */
    private val listener = SplitInstallStateUpdatedListener {
        when(it.status()) {
            SplitInstallSessionStatus.PENDING -> {}
            SplitInstallSessionStatus.DOWNLOADING -> {
                // Show the download bar and a text informing users the content is being downloaded
                findViewById<View>(R.id.download_bar).visibility = View.VISIBLE
                findViewById<View>(R.id.download_bar).findViewById<TextView>(R.id.tv_progress_info).text = getString(R.string.lang_downloading)
            }
            SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> {
                // Ask the user to confirm the download
                splitInstallManager.startConfirmationDialogForResult(it, this, downloadRequestCode)
            }
            SplitInstallSessionStatus.DOWNLOADED -> {
                findViewById<View>(R.id.download_bar).findViewById<TextView>(R.id.tv_progress_info).text = getString(R.string.lang_downloaded)
            }
            SplitInstallSessionStatus.INSTALLING -> {
                findViewById<View>(R.id.download_bar).findViewById<TextView>(R.id.tv_progress_info).text = getString(R.string.lang_installing)
            }
            SplitInstallSessionStatus.INSTALLED -> {
                // Saves selectedLanguage first; it is set in downloadLanguage, so the value
                // written is the last language requested here.
                changeLanguage()
                // Setting selectedItemId runs onNavigationItemSelected, which reloads the heroes
                // fragment before recreate().
                findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.heroes_option
                recreate()
                // garbage collect the other languages installed
                deleteLanguages();
            }
            SplitInstallSessionStatus.FAILED -> {
                // The snackbar is shown before the bar is hidden; both happen on the same failure
                // update.
                showErrorMessage()
                findViewById<View>(R.id.download_bar).visibility = View.INVISIBLE
            }
            SplitInstallSessionStatus.CANCELED -> {
                findViewById<View>(R.id.download_bar).visibility = View.INVISIBLE
            }
            SplitInstallSessionStatus.CANCELING -> {
                findViewById<View>(R.id.download_bar).findViewById<TextView>(R.id.tv_progress_info).text = getString(R.string.lang_cancel)
            }
        }
    }

    // This dispatches the OnNavigationItemSelectedListener actions, loading the correct stuff
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Heroes and favorites record lastFrag. Settings does not, so the dialog can restore the
        // previous tab.
        when (item.itemId) { R.id.heroes_option -> {
            lastFrag = item.itemId
            goToHeroesFragment() }
            R.id.favorites_option -> {
            lastFrag = item.itemId
            goToFavoritesFragment()
            } R.id.settings_option -> {
            openLanguageSelectionDialog()
            }
        }

        // Returning true marks the tapped item as selected, settings included. The dialog's
        // dismiss listener moves the selection back.
        return true
    }

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Start Split Install Manager
        splitInstallManager = SplitInstallManagerFactory.create(this)

        // Activate listener for the cancel button of the language download bar
        findViewById<View>(R.id.download_bar).findViewById<ImageView>(R.id.iv_cancel_download).setOnClickListener {
            cancelDownload()
        }

        // Customize current action bar to a single text
        supportActionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setCustomView(R.layout.action_bar)
        // Set before goToHeroesFragment so its title text reaches the custom view.
        actionBarTitle = supportActionBar?.customView?.findViewById(R.id.action_bar_title)
        // Delete cached audio data
        Utils.clearTempAudioFolder(this)

        // Must run before goToHeroesFragment, which parcels heroData; reading the lateinit earlier
        // would throw.
        initializeData()
        goToHeroesFragment()
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(this)

        // Initialize Mobile Ads Service to get it ready
        MobileAds.initialize(this)
        // Get the adView component from the XML file
        mAdView = findViewById(R.id.adView)
        // Build the request to load the ad
        val adRequest = AdRequest.Builder().build()
        // And call the method to load the ad
        mAdView.loadAd(adRequest)
    }

    private fun initializeData()
    {
        // Heroes data loaded from the raw JSON resource
        val gson = Gson()
        val jsonStream : InputStream = resources.openRawResource(R.raw.heroes)
        // Gson fills the heroes list from the JSON "heroes" key named by SerializedName on
        // HeroesModel.
        heroData = gson.fromJson(Utils.loadJSON(jsonStream), HeroesModel::class.java)
    }

    private fun goToHeroesFragment()
    {
        actionBarTitle?.text = getString(R.string.heroes_fragment)
        // Pass the object with the Heroes Array to the fragment
        val heroesBundle = Bundle()
        // Stored as a Parcelable, so parceling these arguments goes through HeroesModel's
        // writeToParcel and CREATOR.
        heroesBundle.putParcelable(getString(R.string.heroes_data),heroData)
        goToFragment(HeroesFragment(), heroesBundle);
    }

    private fun goToFavoritesFragment()
    {
        actionBarTitle?.text = getString(R.string.favorite_fragment)
        // Pass the heroes data to the favorites fragment
        val favoritesBundle = Bundle()
        favoritesBundle.putParcelable(getString(R.string.fav_sounds_data),heroData)
        goToFragment(FavoritesFragment(), favoritesBundle)
    }

    private fun goToFragment(frag : Fragment, argument : Bundle)
    {
        val newFragTransaction = supportFragmentManager.beginTransaction()
        frag.arguments = argument
        // replace removes the fragment currently in fragment_content. No back stack entry is
        // added, so Back does not return to it.
        newFragTransaction.replace(R.id.fragment_content, frag)
        newFragTransaction.commit()
    }

    private fun deleteLanguages()
    {
        val langsToRemove : ArrayList<Locale> = ArrayList()

        for(language in splitInstallManager.installedLanguages)
            // Every installed language except the current one is queued. Removal is deferred, so
            // it may happen later.
            if(currentLanguage != language)
                langsToRemove.add(Locale.forLanguageTag(language))

        splitInstallManager.deferredLanguageUninstall(langsToRemove)
    }

    // Show a dialog to the user to select language
    private fun openLanguageSelectionDialog()
    {
        val dialogBuilder = AlertDialog.Builder(this)
        // The languages available and their keys
        val listItems = arrayOf<CharSequence>("English", "Português")
        // Must stay index-aligned with listItems, because the chosen index picks the code passed
        // to downloadLanguage.
        val listItemKey = arrayOf("en", "pt")

        // Select the current option on the Dialog
        // Falls back to index 0, the first entry, when the current language is not in listItemKey.
        var checked = if(listItemKey.contains(currentLanguage))
            listItemKey.indexOf(currentLanguage)
        else 0

        dialogBuilder.setTitle(getString(R.string.dialog_language_title))
            .setPositiveButton(getString(R.string.dialog_ok)){_,_ ->
                downloadLanguage(listItemKey[checked])
            }.setNegativeButton(getString(R.string.dialog_cancel)){_,_ ->

            }
        // Get the user selection
        dialogBuilder.setSingleChoiceItems(listItems,checked) { _, which ->
            checked = which
        }
        // Runs on every dismissal, including OK and Cancel. Reselecting lastFrag goes through
        // onNavigationItemSelected and reloads that fragment.
        dialogBuilder.setOnDismissListener {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = lastFrag
        }

        val dialog: AlertDialog = dialogBuilder.create()
        dialog.show()
    }

    private fun showErrorMessage()
    {
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator_main), getString(R.string.lang_failed), Snackbar.LENGTH_LONG).show()
    }

    // A method to save the code of the language the app should be loaded
    // It is saved at the sharedPreferences
    private fun changeLanguage()
    {
        // If sharedPreferences is null, nothing is saved and no error is raised.
        sharedPreferences?.edit()?.putString(getString(R.string.selected_language),selectedLanguage)?.apply()
    }

    // All the function needed to download a language and start the installation
    private fun downloadLanguage(langName : String)
    {
        // Set before the request so the INSTALLED state can save it. A later call overwrites it.
        selectedLanguage = langName
        // Install the languages
        val request =
            SplitInstallRequest.newBuilder()
                // You can download multiple languages by adding the language key invoking this
                // addLanguage method once again
                .addLanguage(Locale.forLanguageTag(langName))
                .build()

        // On failure only a snackbar is shown, and mySessionId keeps its previous value.
        splitInstallManager
            .startInstall(request)
            .addOnSuccessListener { sessionId -> mySessionId = sessionId }
            .addOnFailureListener { e -> showErrorMessage(); }
    }
    
    // Method to cancel the install of the language
    private fun cancelDownload()
    {
        splitInstallManager.cancelInstall(mySessionId)
    }

    override fun onPause() {
        mAdView.pause()
        super.onPause()
    }

    override fun onResume() {
        // Registered on resume and removed in onStop. Updates arriving while stopped do not touch
        // the download bar.
        splitInstallManager.registerListener(listener)
        super.onResume()
        mAdView.resume()
    }

    override fun onStop() {
        splitInstallManager.unregisterListener(listener)
        super.onStop()
    }

    override fun onDestroy() {
        mAdView.destroy()
        super.onDestroy()
    }

    // Results of the download confirmation dialog are ignored
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are passed to super; the confirmation result stops here.
        if (requestCode != downloadRequestCode)
            super.onActivityResult(requestCode, resultCode, data)
    }

}

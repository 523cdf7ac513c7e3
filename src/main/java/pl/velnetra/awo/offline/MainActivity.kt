/*
 * Hosts the app's three screens, the pack list, the QR scanner and the offline page viewer, and
 * switches between them through setScreen. Incoming links, scanned codes and decoded images all go
 * through openUrl, which may ask for trust first. loadPack and then startLoadingViewer ask the
 * cache for the pack, and openViewer builds the viewer from the result. At most one scanner and
 * one viewer are held at a time, and each is stopped or destroyed before it is replaced. The open
 * pack id is saved with the instance state so a recreated activity reopens the same pack.
 */
package pl.velnetra.awo.offline

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.bridge.CacheManager
import app.bridge.ConfirmDialogListener
import app.bridge.ContactPickCallback
import app.bridge.DialogActionListener
import app.bridge.DismissCallbackListener
import app.bridge.ImageDownscaleListener
import app.bridge.LifecycleCoroutine
import app.bridge.ResetCacheCoroutine
import app.bridge.LoadResult
import app.bridge.MainClickListener
import app.bridge.OfflineWebController
import app.bridge.PreviewController
import app.bridge.PromptConfirmListener
import app.bridge.ResultHandler
import app.bridge.ScreenMode
import app.bridge.ViewerCallback
import app.core.Formats
import app.data.PackRepository
import app.data.RepositoryModel
import app.support.BarcodeDecoder
import app.support.PackManifest
import app.support.PackNames
import app.support.PackRequest
import app.util.RateLimiter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import relay.RelayImport

/**
 * Ekran listy, skaner QR oraz tryb przegladania.
 */
class MainActivity : AppCompatActivity() {

  val entries = HashMap<Any, Any>()
  /**
   * Only setScreen writes this value, and the menu, back handling and toolbar are all derived from
   * it there.
   */
  var screen = ScreenMode.LIST
    private set
  /**
   * Set by startScan and cleared by openViewer and closeViewer, so a camera preview never runs
   * behind an open viewer.
   */
  var scanner: PreviewController? = null
  var viewer: OfflineWebController? = null
  /**
   * The last code handed on by onScanned. A camera that decodes the same code in several frames
   * therefore opens it once. startScan clears it so the same code can be scanned again in a new
   * session.
   */
  var pendingUrl: String? = null
  /**
   * Registered with the back dispatcher in onCreate. setScreen enables it only outside the list,
   * so back leaves the list screen to the system.
   */
  val backCallback = RateLimiter(1, this)
  /**
   * The factory builds the model from the application's repository. Because it is a ViewModel, the
   * same instance survives configuration changes.
   */
  private val repositoryModel: RepositoryModel by viewModels { viewModelFactory { initializer { RepositoryModel((application as AwoApp).repository) } } }

  /**
   * Result launchers must be registered before the activity is started, which is why these are
   * fields. The four share one callback class and are told apart only by the index passed to it.
   */
  val documentLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument(), ContactPickCallback(this, 0)::onActivityResult)
  val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ContactPickCallback(this, 1)::onActivityResult)
  val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ContactPickCallback(this, 2)::onActivityResult)
  val contactPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ContactPickCallback(this, 3)::onActivityResult)
  /**
   * The picker returns null when the user backs out, and in that case nothing is decoded.
   */
  val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> if (uri != null) decodePickedImage(uri) }

  lateinit var toolbar: Toolbar
  lateinit var listScreen: View
  lateinit var scanScreen: View
  lateinit var viewerHost: FrameLayout
  lateinit var bottomBar: LinearLayout
  lateinit var progressView: View
  lateinit var scanHint: TextView
  lateinit var packList: LinearLayout
  lateinit var empty: View

  override fun onCreate(savedInstanceState: Bundle?) {
    // Called before super.onCreate so edge-to-edge drawing is set before the window's content is
    // created. The insets listener below then pads the bars back into view.
    enableEdgeToEdge()
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    toolbar = findViewById(R.id.toolbar)
    listScreen = findViewById(R.id.horizontalScrollView)
    scanScreen = findViewById(R.id.scan_screen)
    viewerHost = findViewById(R.id.offline_web_host)
    bottomBar = findViewById(R.id.bottomAppBar)
    progressView = findViewById(R.id.progressBar)
    scanHint = findViewById(R.id.scan_hint)
    packList = findViewById(R.id.pack_list)
    empty = findViewById(R.id.empty)
    setSupportActionBar(toolbar)
    toolbar.setNavigationOnClickListener(MainClickListener(this, 0))
    val topArea = findViewById<View>(2131230797)
    val bottomArea = findViewById<View>(2131230781)
    // Odsuwa gorny i dolny obszar od pasow systemowych
    ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(2131230867)) { _, insets ->
      val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
      // Only the top padding of one area and the bottom padding of the other change, so their side
      // padding from the layout is kept.
      topArea.setPadding(topArea.paddingLeft, bars.top, topArea.paddingRight, topArea.paddingBottom)
      bottomArea.setPadding(bottomArea.paddingLeft, bottomArea.paddingTop, bottomArea.paddingRight, bars.bottom)
      // The insets are returned unconsumed, so child views still receive them.
      insets
    }
    val loadListener = MainClickListener(this, 1)
    val scanListener = MainClickListener(this, 2)
    val cachedListener = MainClickListener(this, 3)
    findViewById<Button>(R.id.awoLoadButton).setOnClickListener(loadListener)
    findViewById<Button>(R.id.scanButton).setOnClickListener(scanListener)
    findViewById<Button>(R.id.cachedButton).setOnClickListener(cachedListener)
    onBackPressedDispatcher.addCallback(this, backCallback)
    lifecycleScope.launch { cache().refresh() }
    // The list, the repository's events and the download outcomes are collected while the activity is started.
    lifecycleScope.launch { LifecycleCoroutine(this@MainActivity).runAction() }
    setScreen(ScreenMode.LIST)
    // A saved pack id means the activity is being recreated. The viewer is reopened with
    // openOnSuccess false instead of replaying the launch intent.
    val restored = savedInstanceState?.getString("viewer")
    if (restored != null) {
      startLoadingViewer(restored, false)
    } else if (savedInstanceState == null) {
      handleIntent(intent)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_menu, menu)
    return true
  }

  override fun onPrepareOptionsMenu(menu: Menu): Boolean {
    // setScreen calls invalidateOptionsMenu, so this runs after every screen change. On the scan
    // screen none of these four items is visible.
    menu.findItem(R.id.back).isVisible = screen == ScreenMode.VIEWER
    menu.findItem(R.id.reload).isVisible = screen == ScreenMode.VIEWER
    menu.findItem(R.id.about).isVisible = screen == ScreenMode.LIST
    menu.findItem(R.id.import_pack).isVisible = screen == ScreenMode.LIST
    return super.onPrepareOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.back -> viewer?.handleNavigation()
      R.id.reload -> viewer?.webView?.reload()
      R.id.import_pack -> importPackFile()
      R.id.about -> {
        val title = getString(R.string.about_title)
        val body = getString(R.string.about_body, "1.2.0")
        showErrorDialog(title, body)
        // Only this branch returns early. The other matched items fall through to the final return
        // true, and unmatched ids go to the superclass.
        return true
      }
      else -> return super.onOptionsItemSelected(item)
    }
    return true
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    handleIntent(intent)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    val activeViewer = viewer
    if (activeViewer != null) {
      // Read back under the same key in onCreate.
      outState.putString("viewer", activeViewer.packId)
    }
  }

  override fun onPause() {
    // The page bridge's location updates stop before the activity itself pauses.
    viewer?.jsBridge?.stopLocation()
    super.onPause()
  }

  override fun onDestroy() {
    // The camera and the web viewer are released here because they hold resources outside the view
    // hierarchy.
    scanner?.stop()
    viewer?.destroy()
    super.onDestroy()
  }

  @JvmName("getCacheManager")
  fun cache(): CacheManager = (application as AwoApp).appComponent.packCache

  /**
   * Only launches from recents are ignored. Reopening the app from history would otherwise replay
   * the old link.
   */
  fun handleIntent(intent: Intent?) {
    val data = intent?.data ?: return
    if ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return
    // The custom scheme is compared without regard to case. Links of this scheme always go through
    // the trust prompt.
    if (intent.action == Intent.ACTION_VIEW && data.scheme.equals("awo", ignoreCase = true)) {
      openUrl(data.toString(), requestTrust = true)
      return
    }
    if (intent.action == Intent.ACTION_VIEW && data.scheme == "https") {
      val path = data.path
      // Matches paths with exactly one segment after "/pack". For example, "/pack/ab12" gives
      // "/pack" and matches, but "/pack/a/b" gives "/pack/a" and does not.
      if (path?.substringBeforeLast('/') == "/pack") {
        openUrl(data.toString(), requestTrust = true)
        return
      }
    }
    if (intent.action == Intent.ACTION_VIEW && 
        data.scheme == "https" && 
        data.path == "/awo-status") {
      val fragment = data.encodedFragment ?: ""
      openUrl("awo://status?$fragment", requestTrust = true)
    }
  }

  /**
   * Otwiera link pakietu; przy requestTrust najpierw pyta uzytkownika o potwierdzenie.
   */
  fun openUrl(url: String, requestTrust: Boolean) {
    // Web status links are rewritten into the custom status form and handled by the next branch
    // through recursion, keeping requestTrust unchanged.
    if (url.trim().startsWith("https://") && 
        android.net.Uri.parse(url.trim()).path == "/awo-status") {
      val fragment = android.net.Uri.parse(url.trim()).encodedFragment ?: ""
      openUrl("awo://status?$fragment", requestTrust)
      return
    }
    if (url.trim().startsWith("awo://status?")) {
      // Status links skip the trust dialog here. The cache resolves them asynchronously, and a
      // null result ends quietly with no message.
      lifecycleScope.launch {
        val parsed = cache().resolveStatus(url, this@MainActivity)
        if (parsed != null) {
          loadPack(parsed)
        }
      }
      return
    }
    val request = try {
      PackRequest.parse(url)
    } catch (err: PackRequest.Exception) {
      // A link that does not parse ends here with a dialog and does not reach the cache.
      showErrorDialog(getString(R.string.qr_no_permission), err.message ?: "")
      return
    }
    if (!requestTrust) {
      loadPack(request)
      return
    }
    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(getText(R.string.trust_link_title))
    // An unnamed pack is labelled with the first 8 characters of its id. The dialog also shows the
    // host of the first URL in the request.
    val label = request.name ?: getString(R.string.pack_unsigned_name, request.id.take(8))
    builder.setMessage(getString(R.string.trust_link_body, label, PackNames.hostOf(request.urls.first())))
    // Confirming hands the parsed request on through DialogActionListener. Cancel drops it.
    builder.setPositiveButton(R.string.trust_and_open, DialogActionListener(this, request, 0))
    builder.setNegativeButton(R.string.cancel, null)
    builder.show()
  }

  @JvmName("openItem")
  fun loadPack(request: PackRequest) {
    lifecycleScope.launch {
      // The lambda lets the cache ask the user before it downloads. The triple's three parts map
      // in order onto version, byte size and host in showDownloadDialog. A null id means nothing
      // is opened now.
      val packId = cache().prepare(request) { name, details, wasOffline ->
        showDownloadDialog(request.id, name, details.first, details.second, details.third, wasOffline)
      }
      if (packId != null) {
        startLoadingViewer(packId, true)
      }
    }
  }

  @JvmName("openPage")
  fun startLoadingViewer(packId: String, openOnSuccess: Boolean): Job {
    return lifecycleScope.launch {
      val loaded = cache().open(packId, openOnSuccess)
      if (loaded == null) {
        showErrorDialog(getString(R.string.load_failed_title), getString(R.string.load_failed_body, packId.take(8)))
      } else {
        openViewer(loaded)
      }
    }
  }

  fun openViewer(loaded: LoadResult) {
    // Without a manifest the call returns quietly, and the current screen and viewer stay as they
    // are.
    val manifest = loaded.manifest ?: return
    // The scanner and any old viewer are torn down before the new one is built, keeping at most
    // one of each alive.
    scanner?.stop()
    scanner = null
    viewer?.destroy()
    viewer = OfflineWebController(
      this,
      viewerHost,
      loaded.info.id,
      loaded.info.title,
      manifest,
      loaded.assets,
      ::openExternal,
      ViewerCallback(this, 0),
      ::launchContactPicker,
      ViewerCallback(this, 1)
    )
    // The title and subtitle are set after setScreen. setScreen leaves the toolbar title alone for
    // the viewer screen.
    setScreen(ScreenMode.VIEWER)
    toolbar.title = loaded.info.title
    toolbar.subtitle = getString(2131623984, Formats.formatDate(manifest.createdAt))
  }

  fun openExternal(uri: Uri) {
    launchSafely(Intent(Intent.ACTION_VIEW, uri))
  }

  /**
   * The result arrives through contactPickerLauncher. False tells the caller that no app could
   * handle the pick request.
   */
  fun launchContactPicker(): Boolean {
    return try {
      contactPickerLauncher.launch(Intent(Intent.ACTION_PICK, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
      true
    } catch (error: ActivityNotFoundException) {
      false
    }
  }

  fun closeViewer() {
    scanner?.stop()
    scanner = null
    viewer?.destroy()
    viewer = null
    setScreen(ScreenMode.LIST)
  }

  /**
   * Any earlier scanner is stopped before a new controller replaces it.
   */
  fun startScan() {
    scanner?.stop()
    pendingUrl = null
    scanHint.setText(R.string.scan_hint)
    setScreen(ScreenMode.SCAN)
    val previewView = findViewById<PreviewView>(R.id.preview_view)
    val controller = PreviewController(
      this,
      this,
      previewView,
      ::onScanned,
      ResultHandler(this, 1)
    )
    // Marked active before binding. scanner is assigned at once, while the camera is bound later,
    // on the controller's executor, once the provider future completes.
    controller.active = true
    // Podglad kamery startuje, gdy dostawca kamery jest gotowy
    val providerFuture = ProcessCameraProvider.getInstance(this)
    providerFuture.addListener({ controller.bind(providerFuture.get()) }, controller.executor)
    scanner = controller
  }

  fun onScanned(url: String): Boolean {
    // Returns false for a repeat of the code just handled, so the caller can tell a new code from
    // a repeat.
    if (url == pendingUrl) return false
    pendingUrl = url
    // closeViewer also stops and drops the scanner, so scanning ends as soon as a code is
    // accepted. Scanned links always get the trust prompt.
    closeViewer()
    openUrl(url, true)
    return true
  }

  fun openCamera() = startScan()

  // The camera permission's answer (ContactPickCallback mode 1): granted opens the scanner.
  fun startLocation() = startScan()

  // A code recognised in a picked image; an untrusted one goes through the trust dialog.
  fun handleCode(code: String, trusted: Boolean) = openUrl(code, !trusted)

  // Decodes the picked image off the main thread (downscaled by ImageDownscaleListener) and hands
  // the code to ResultHandler mode 0, or the failure (no code found included) to mode 1.
  fun decodePickedImage(uri: Uri) {
    lifecycleScope.launch {
      val code = try {
        withContext(Dispatchers.Default) {
          val source = ImageDecoder.createSource(contentResolver, uri)
          val bitmap = ImageDecoder.decodeBitmap(source, ImageDownscaleListener())
          // One ARGB int is kept per pixel, so a 1000×800 bitmap needs 800,000 entries. This is
          // why the image is downscaled first.
          val pixels = IntArray(bitmap.width * bitmap.height)
          bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
          BarcodeDecoder.decode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels), true)
        }
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        ResultHandler(this@MainActivity, 1).invoke(error)
        return@launch
      }
      // This runs after withContext has returned to the lifecycle scope's main dispatcher, so the
      // handlers can touch views.
      if (code != null) {
        ResultHandler(this@MainActivity, 0).invoke(code)
      } else {
        ResultHandler(this@MainActivity, 1).invoke(NotFoundException.getNotFoundInstance())
      }
    }
  }

  fun setScreen(next: ScreenMode) {
    screen = next
    // Exactly one of the three containers is visible for any mode.
    listScreen.visibility = if (next == ScreenMode.LIST) View.VISIBLE else View.GONE
    scanScreen.visibility = if (next == ScreenMode.SCAN) View.VISIBLE else View.GONE
    viewerHost.visibility = if (next == ScreenMode.VIEWER) View.VISIBLE else View.GONE
    backCallback.isEnabled = next != ScreenMode.LIST
    if (next == ScreenMode.LIST) {
      toolbar.navigationIcon = null
      toolbar.title = getString(R.string.archived)
      toolbar.subtitle = null
    } else {
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24)
      toolbar.setNavigationContentDescription(R.string.back)
    }
    if (next == ScreenMode.SCAN) {
      // The scan screen overrides the title set just above. For the viewer, openViewer sets the
      // title and subtitle itself.
      toolbar.title = getString(2131624019)
    }
    invalidateOptionsMenu()
  }

  fun launchIntent(intent: Intent) = launchSafely(intent)

  /**
   * When no app can handle the intent, a toast is shown in place of a crash.
   */
  fun launchSafely(intent: Intent) {
    try {
      startActivity(intent)
    } catch (error: ActivityNotFoundException) {
      val message = getString(2131624004)
      showToast(message)
    }
  }

  fun readContact(uri: Uri): Pair<String, String>? {
    val projection = arrayOf(
      android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
      android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER
    )
    // Returns null if the provider gives no cursor or no rows. The indexes 0 and 1 follow the
    // projection order, and null columns become empty strings.
    val cursor = contentResolver.query(uri, projection, null, null, null) ?: return null
    try {
      if (!cursor.moveToFirst()) return null
      val name = cursor.getString(0) ?: ""
      val number = cursor.getString(1) ?: ""
      return Pair(name, number)
    } finally {
      // Runs on every return path, including the early return for an empty cursor.
      cursor.close()
    }
  }

  fun showDownloadDialog(packId: String, name: String, version: Int, bytes: Long, host: String, wasOffline: Boolean) {
    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(name)
    val size = Formats.formatSize(bytes)
    builder.setMessage(getString(R.string.download_prompt, version, size, host))
    // The two ConfirmDialogListener constructors take their arguments in different orders. The
    // positive button uses one form, and the negative button uses the other.
    builder.setPositiveButton(R.string.download, ConfirmDialogListener(this, packId, wasOffline))
    builder.setNegativeButton(2131624006, ConfirmDialogListener(wasOffline, this, packId))
    builder.show()
  }

  /** Offers to download a pack again whose stored copy is incomplete; "not now" opens what is stored when [rerender]. */
  fun showFilesDialog(savedName: String, title: String, fileCount: Int, bytesTotal: Long, offlineName: String, rerender: Boolean) {
    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(title)
    builder.setMessage(getString(R.string.files_prompt, fileCount, Formats.formatSize(bytesTotal), offlineName))
    // Confirming always passes true as the third argument, whatever rerender is.
    builder.setPositiveButton(R.string.download, ConfirmDialogListener(this, savedName, true))
    builder.setNegativeButton(2131624006, ConfirmDialogListener(rerender, this, savedName))
    builder.show()
  }

  /** Removes a stored pack and its row. */
  fun deletePage(pageName: String) {
    // The work runs in ResetCacheCoroutine, tied to the activity's lifecycle.
    lifecycleScope.launch { ResetCacheCoroutine(this@MainActivity, pageName).runAction() }
  }

  /** Opens the document picker for the pack file import. */
  fun importPackFile() {
    documentLauncher.launch(arrayOf("*/*"))
  }

  fun showErrorDialog(title: String?, message: String) {
    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setPositiveButton(android.R.string.ok, null)
    // Every error dialog, including the about box, is built through here, so all of them share the
    // same dismiss listener.
    builder.setOnDismissListener(DismissCallbackListener(null))
    builder.show()
  }

  fun showInputDialog(title: String, initial: String, hint: String, actionLabel: String, flags: Int, callback: (String) -> Unit) {
    // The padding is 20 dp in pixels. At density 2.0, for example, this gives 40 px on the sides
    // and 20 px on top.
    val padding = (20 * resources.displayMetrics.density).toInt()
    val inputField = EditText(this)
    inputField.setText(initial)
    inputField.hint = hint
    inputField.inputType = flags
    inputField.setSingleLine()
    // The cursor is placed after the initial text, so typing extends it.
    inputField.setSelection(inputField.text.length)
    val container = FrameLayout(this)
    container.setPadding(padding, padding / 2, padding, 0)
    container.addView(inputField)
    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(title)
    builder.setView(container)
    // The listener reads the field when confirm is pressed and passes the text to callback. Cancel
    // never calls it.
    val confirmListener = PromptConfirmListener(callback, inputField, 0)
    builder.setPositiveButton(actionLabel, confirmListener)
    builder.setNegativeButton(R.string.cancel, null)
    builder.show()
  }

  fun showToast(message: String) {
    android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show()
  }

  /**
   * The show* helpers below end in one of two outputs: showErrorDialog for a modal dialog, or
   * showToast.
   */
  fun showMessage(title: String?, message: String) = showErrorDialog(title, message)

  fun showMessage(message: String) = showMessage(null, message)

  fun showError(title: String?, message: String) = showErrorDialog(title, message)

  fun showError(message: String) = showError(null, message)

  fun showNotice(message: String) = showToast(message)

  fun hideLoading() {
    // Only hides the progress view, because no method here shows it.
    progressView.visibility = View.GONE
  }

  /** Reloads the list from the cache. */
  fun refresh() {
    // Unlike onCreate's call, this can be triggered at any time, for example after an import or a
    // deletion.
    lifecycleScope.launch { cache().refresh() }
  }

  fun viewModel(): RepositoryModel = repositoryModel

  fun repository(): PackRepository = viewModel().repository

  /** Opens the pack of family [familyId], whose status was just imported. */
  fun openStatus(familyId: String, openOnSuccess: Boolean) {
    // If no stored pack belongs to the family, the call ends with no message.
    val pack = repository().packIndex.findByFamily(familyId) ?: return
    startLoadingViewer(pack.id, openOnSuccess)
  }

  /** Trusts a relayed report's sender and offers the report again (ConfirmDialogCoroutine). */
  fun trustSender(link: RelayImport) {
    // The sender is trusted first, so the report relayed next is from a sender that is now
    // trusted.
    repository().trustSender(link.senderId, link.senderName)
    repository().relay(link)
  }

  /** Ends an import: opens the stored pack, or with [replace] fetches the incoming version over it. */
  fun completeImport(packId: String, replace: Boolean) {
    // With replace, the pack is only downloaded again and is not opened here.
    if (replace) cache().download(packId, true) else startLoadingViewer(packId, true)
  }

  /** Asks before the incoming version of a pack replaces the stored one. */
  fun confirmImport(packId: String, name: String, manifest: PackManifest, existing: Long, incoming: Long, openAfter: Boolean) {
    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(name)
    // The existing and incoming sizes appear in the message with the manifest's creation date.
    // Cancel keeps the stored version and opens nothing.
    builder.setMessage(getString(R.string.import_conflict, existing, incoming, Formats.formatDate(manifest.createdAt)))
    builder.setPositiveButton(R.string.download) { _, _ -> completeImport(packId, true) }
    builder.setNegativeButton(R.string.cancel, null)
    builder.show()
  }

  companion object {
    const val defaultFlags = 0

    /**
     * JvmStatic lets Java code call this as a static method with the activity passed in.
     */
    @JvmStatic
    fun showErrorDialog(activity: MainActivity, title: String?, message: String) = activity.showErrorDialog(title, message)
  }
}

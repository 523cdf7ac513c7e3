/*
 * Holds four untyped public fields whose meaning depends on how the instance was set up, and each
 * method casts them to the types its role needs. Calling a method on an instance set up for a
 * different role therefore throws ClassCastException. The roles shown are a view-model store that
 * uses a CameraProfileHelper as its lock, a camera container, an emoji glyph table built from font
 * metadata, and an event-handler registry. The others are a capture-stage driver and an
 * action-mode bridge that wraps platform callbacks and menus. Roles without a matching constructor
 * need their fields assigned directly, which @JvmField exposes.
 */
package app.util

import actionmode.ActionModeAdapter
import actionmode.CompatActionMode

import android.content.Context
import android.graphics.Typeface
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import androidx.lifecycle.Y_2
import androidx.lifecycle.c0_2
import androidx.lifecycle.e0_2
import androidx.lifecycle.g0
import androidx.lifecycle.i0_2
import androidx.lifecycle.j0_2

import camera.CameraStore
import camera.CaptureTarget

import capture.CaptureCallbacks
import capture.CaptureRequestSet
import capture.CaptureSession
import capture.StageListener

import androidx.camera.core.impl.utils.Threads
import androidx.core.util.Preconditions

import collection.SmallMap

import app.camera.CameraProfileHelper

import config.ConfigFactory

import coordination.Coordinator

import core.CoreHelpers

import creation.CreationValues
import creation.MutableCreationValues

import dispatch.Event
import dispatch.EventDispatcher
import dispatch.EventHandler
import dispatch.EventState
import dispatch.PrioritizedHandler

import emoji.GlyphEntry
import emoji.GlyphTree

import fonts.FontMetadataList

import futures.FutureUtils

import menuitem.CompatMenuItem

import menus.MenuAdapter
import menus.MenuItemAdapter
import menus.MenuModel

import reflection.ClassLookup
import reflection.ClassRef
import kotlin.jvm.internal.TypeIntrinsics

import specs.SpecRegistry

import support.Support

import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Objects

class StateHolder {
    /**
     * Which object each of these fields holds differs by role; the constructor or method that uses
     * a field determines its expected type.
     */
    @JvmField
    var source: Any? = null

    @JvmField
    var owner: Any? = null

    @JvmField
    var extras: Any? = null

    @JvmField
    var helper: Any? = null

    /**
     * helper gets a new CameraProfileHelper in mode 3, whose only use in this class is as the
     * monitor in getOrCreateViewModel.
     */
    constructor(store: j0_2, factory: g0, defaultExtras: CreationValues) {
        this.source = store
        this.owner = factory
        this.extras = defaultExtras
        this.helper = CameraProfileHelper(3)
    }

    constructor(
        cameraRepository: CameraStore,
        cameraCoordinator: Coordinator,
        useCaseConfigFactory: ConfigFactory,
        streamSpecsCalculator: SpecRegistry,
    ) {
        source = cameraRepository
        owner = cameraCoordinator
        extras = useCaseConfigFactory
        helper = streamSpecsCalculator
    }

    /**
     * Builds the glyph lookup: owner becomes a char array with two slots per metadata entry, and
     * extras a GlyphTree holding one path per entry.
     */
    constructor(
        typeface: Typeface,
        metadataList: FontMetadataList,
    ) {
        this.helper = typeface
        this.source = metadataList
        this.extras = GlyphTree(1024)
        // Length of the glyph vector, read from the metadata buffer
        val listOffset = metadataList.offset(6)
        val length =
            if (listOffset != 0) {
                val position = listOffset + metadataList.position
                val vector = (metadataList.buffer as ByteBuffer).getInt(position) + position
                (metadataList.buffer as ByteBuffer).getInt(vector)
            } else {
                0
            }
        // Two chars per entry fit any codepoint, since a supplementary codepoint needs a surrogate
        // pair; for example 3 entries give 6 chars, and entry 1 writes starting at index 2.
        this.owner = CharArray(length * 2)
        // The count is read again with the same arithmetic and bounds the loop, matching the size
        // used for the char array.
        val listOffset1 = metadataList.offset(6)
        val length1 =
            if (listOffset1 != 0) {
                val position = listOffset1 + metadataList.position
                val vector = (metadataList.buffer as ByteBuffer).getInt(position) + position
                (metadataList.buffer as ByteBuffer).getInt(vector)
            } else {
                0
            }
        for (i in 0..<length1) {
            val entry = GlyphEntry(this, i)
            val table = entry.table()
            val codepointOffset = table.offset(4)
            // The entry's codepoint is an int stored directly in the table at slot 4; an absent
            // slot yields 0.
            val codepoint =
                if (codepointOffset != 0) {
                    (table.buffer as ByteBuffer).getInt(codepointOffset + table.position)
                } else {
                    0
                }
            // A BMP codepoint fills only the first of its two slots, leaving the second as the
            // default zero char.
            Character.toChars(codepoint, owner as CharArray, i * 2)
            val table2 = entry.table()
            val codepointsOffset = table2.offset(16)
            val length2 =
                if (codepointsOffset != 0) {
                    val position = codepointsOffset + table2.position
                    val vector = (table2.buffer as ByteBuffer).getInt(position) + position
                    (table2.buffer as ByteBuffer).getInt(vector)
                } else {
                    0
                }
            // Each entry needs a non-empty codepoint sequence at slot 16, otherwise
            // IllegalArgumentException is thrown.
            Preconditions.checkArgument(
                length2 > 0,
                "invalid metadata codepoint length",
            )
            val tree = extras as GlyphTree
            val table3 = entry.table()
            val codepointsOffset1 = table3.offset(16)
            val length3 =
                if (codepointsOffset1 != 0) {
                    val position = codepointsOffset1 + table3.position
                    val vector = (table3.buffer as ByteBuffer).getInt(position) + position
                    (table3.buffer as ByteBuffer).getInt(vector)
                } else {
                    0
                }
            // The sequence's last index is passed as the end, so a sequence of 2 codepoints is
            // added over indices 0 to 1.
            tree.add(entry, 0, length3 - 1)
        }
    }

    /**
     * helper is a LinkedHashSet here; a handler already in it is not registered again, and
     * registration uses priority -1.
     */
    fun addPending(handler: EventHandler) {
        if ((helper as LinkedHashSet<Any?>).add(handler)) {
            (owner as EventDispatcher).register(this, handler, -1)
        }
    }

    fun addPendingWithPriority(
        handler: PrioritizedHandler,
        priority: Int,
    ) {
        // Only priorities 0 and 1 are accepted; for example 2 throws IllegalArgumentException
        // before the set is touched.
        if (priority != 1 && priority != 0) {
            val s = StateHelpers.appendNumber(priority, "Unsupported priority value: ")
            throw IllegalArgumentException(s.toString())
        }
        if ((helper as LinkedHashSet<Any?>).add(handler)) {
            (owner as EventDispatcher).register(this, handler, priority)
        }
    }

    /**
     * Must run on the main thread; owner is the capture session, and each stage listener, posted
     * to the main executor, receives a target and a stage index.
     */
    fun startCaptureStages() {
        Threads.checkMainThread()
        val session = owner as CaptureSession
        Threads.checkMainThread()
        val requests = session.request as CaptureRequestSet
        val primary = session.primaryTarget as CaptureTarget
        val secondary = session.secondaryTarget as CaptureTarget?
        val main = requests.main!!
        // The main stage is required (the !! throws NullPointerException if it is absent) and
        // reports with index 0 for the primary target.
        main.prepare()
        val main2 = requests.main!!
        FutureUtils.wrap(main2.completion).addListener(StageListener(primary, 0), CoreHelpers.mainExecutor())
        // The auxiliary stage, when present, reports with index 1 and no target.
        val auxiliary = requests.auxiliary
        if (auxiliary != null) {
            auxiliary.prepare()
            FutureUtils.wrap(requests.auxiliary!!.completion).addListener(StageListener(null, 1), CoreHelpers.mainExecutor())
        }
        // The secondary stage starts only when there is more than one output and the stage itself
        // is set; it reports index 2 for the secondary target, which may be null.
        if (requests.outputs.size > 1) {
            val secondaryStage = requests.secondary
            if (secondaryStage != null) {
                secondaryStage.prepare()
                FutureUtils.wrap(requests.secondary!!.completion).addListener(StageListener(secondary, 2), CoreHelpers.mainExecutor())
            }
        }
        // Fails with NullPointerException when extras holds no CaptureCallbacks, after the stages
        // have already been started.
        Objects.requireNonNull(extras as CaptureCallbacks?)
    }

    fun completeRequest(
        h: EventHandler,
        event: Event?,
    ) {
        (owner as EventDispatcher).apply {
            // Acts only while the dispatcher's priority is 0; it then moves current to the handler
            // found for -1, sets priority to -1 and records h, so a repeat call while priority
            // stays -1 does nothing.
            if (priority == 0) {
                current = find(-1)
                priority = -1
                this.handler = h
                // With an event, a non-null current handler must have a non-null source, and the
                // event is pushed into the dispatcher state as an EventState.
                if (event != null) {
                    current?.let { Objects.requireNonNull(it.source) }
                    val eventState = EventState(event)
                    state.update(null, eventState)
                }
            }
        }
    }

    /**
     * owner is a HashMap here; each value is passed to StateHelpers.release.
     */
    fun releaseAll() {
        (owner as HashMap<*, *>).values.forEach { StateHelpers.release(it) }
    }

    fun snapshotValues(): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        (owner as HashMap<*, *>).values.forEach { list.add(it) }
        return list
    }

    fun copyList(): List<Any?> {
        // An empty list returns the shared immutable empty list, so callers must not modify the
        // result; otherwise the copy is taken while holding the list's monitor.
        if ((source as ArrayList<*>).isEmpty()) {
            return Collections.EMPTY_LIST
        }

        synchronized(source as ArrayList<*>) {
            return ArrayList(source as ArrayList<*>)
        }
    }

    /**
     * Returns the model cached under key when it is an instance of modelClass, otherwise creates
     * one through the factory and caches it under key; the whole lookup runs while holding the
     * helper's monitor.
     */
    fun getOrCreateViewModel(
        modelClass: ClassRef,
        key: String,
    ): e0_2 {
        var viewModel: e0_2?
        synchronized(helper as CameraProfileHelper) {
            viewModel = (source as j0_2).a.get(key) as e0_2?
            val type = modelClass.jClass
            // Function types are matched by arity, and primitive classes by their boxed type,
            // because isInstance on a primitive class never matches; a null cached value fails
            // either test and leads to creation.
            val arity = ClassRef.functionArities.get(type) as Int?
            val matches =
                if (arity != null) {
                    TypeIntrinsics.isFunctionOfArity(viewModel, arity)
                } else {
                    (if (type.isPrimitive) Support.javaObjectTypeOf(ClassLookup.kotlinClassOf(type)) else type)
                        .isInstance(viewModel)
                }
            if (matches) {
                val factory = owner as g0
                // A reused model is passed to Y_2.a with the factory's Q and P only when the
                // factory is a c0_2 with a non-null P, and Q must then be non-null.
                if (factory is c0_2) {
                    val model = viewModel!!
                    val lifecycle = factory.P
                    if (lifecycle != null) {
                        val registry = factory.Q!!
                        Y_2.a(model, registry, lifecycle)
                    }
                }
            } else {
                // The creation values are built from the default extras, with key added under
                // i0_2.b.
                val creationValues = MutableCreationValues(extras as CreationValues)
                creationValues.map.put(i0_2.b, key)
                val factory = owner as g0
                val newViewModel =
                    try {
                        factory.b(modelClass, creationValues)
                    } catch (e: AbstractMethodError) {
                        try {
                            factory.d(Support.javaClassOf(modelClass), creationValues)
                        } catch (e1: AbstractMethodError) {
                            factory.a(Support.javaClassOf(modelClass))
                        }
                    }
                viewModel = newViewModel
                // Replace any previous value with the new one
                val store = source as j0_2
                // Any model previously stored under key, such as one of the wrong type, has a()
                // called on it after it is replaced.
                val oldViewModel = store.a.put(key, newViewModel) as e0_2?
                oldViewModel?.a()
            }
        }
        return viewModel as e0_2
    }

    /**
     * Finds the adapter wrapping callbackMode by identity, skipping null slots; when none matches,
     * a new one is appended, so each distinct mode adds one entry to the list.
     */
    fun getActionMode(callbackMode: CompatActionMode): ActionModeAdapter {
        val modes = extras as ArrayList<ActionModeAdapter?>
        for (i in modes.indices) {
            val `mode` = modes[i]
            if (`mode` != null && `mode`.compatMode === callbackMode) {
                return `mode`
            }
        }
        val wrappedCallback =
            ActionModeAdapter(owner as Context, callbackMode)
        modes.add(wrappedCallback)
        return wrappedCallback
    }

    /**
     * The menu item gets a new adapter on every click, while the action-mode adapter is reused
     * through getActionMode.
     */
    fun dispatchMenuItemClick(
        callbackMode: CompatActionMode,
        item: MenuItem,
    ): Boolean =
        (source as ActionMode.Callback).onActionItemClicked(
            getActionMode(callbackMode),
            MenuItemAdapter(owner as Context, item as CompatMenuItem),
        )

    fun dispatchCreateActionMode(
        callbackMode: CompatActionMode,
        menu: Menu,
    ): Boolean {
        val callback = source as ActionMode.Callback
        val actionMode = getActionMode(callbackMode)
        // helper caches menu adapters keyed by the platform menu, so repeated creation for the
        // same menu hands the callback the same wrapper.
        val menus = helper as SmallMap
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuAdapter(owner as Context, menu as MenuModel)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(actionMode, wrappedMenu)
    }

    /**
     * Leaves all four fields null, so each role's fields must be assigned before that role's
     * methods are called.
     */
    constructor()
}

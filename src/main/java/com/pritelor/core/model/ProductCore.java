/*
 * Keeps one process-wide registry of feature modules and the components they contribute, and it is
 * the hook point a product-specific subclass overrides. createInstance builds the instance,
 * reflectively trying a class named after the package plus ".ProductCustom" and falling back to
 * this class. The constructor collects modules and files their app components and screens in
 * class-keyed maps, with optional initializers beside them. startup then initializes everything in
 * a fixed order. Screen initializers run lazily on first lookup, and app-component initializers
 * run on the computation executor, deferred ones only after the terms of service are accepted.
 * Most public create methods are overridable factories with defaults.
 */
package com.pritelor.core.model;

import app.detail.DetailModuleContract;
import app.detail.LoaderContract;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Loader;

import app.adapter.Attachable;
import app.adapter.LabelResolver;
import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.listing.ItemPresenterFactory;
import app.adapter.Presenter;
import app.adapter.Validator;
import access.AccessRestrictionValidator;
import analytics.EventAccessEntry;

import app.component.AppComponent;
import app.component.AppComponentProvider;
import app.component.ComponentBundle;
import app.component.ComponentSource;
import app.component.ComponentInitializer;
import app.component.DeferredInitializer;

import app.content.DataObject;
import app.content.Event;
import app.content.Meeting;

import app.ui.ActivityLifecycleHandler;

import app.sync.AttendeeSyncManager;
import app.sync.AppExecutors;
import app.sync.DocumentDownloader;
import app.sync.FavoriteSyncApi;
import app.sync.FeedbackSync;
import app.sync.IconState;
import app.sync.LegacyBaseSync;
import app.sync.LoginForm;
import app.sync.LoginController;
import app.login.LoginConfig;

import app.ui2.DetailListFragment;
import app.ui2.VenueMapFragment;

import app.util.NavigationArgs;
import app.util.NotificationHelper;
import app.util.UrlPlaceholderFiller;
import app.util.Logger;

import app.resources.StringIds;

import app.adapter2.EventAdapter;
import app.adapter2.EventAdapter2;
import app.adapter2.RegistrationCursorAdapter;
import app.adapter2.SessionCursorAdapter;
import app.adapter2.UnfavoritableEventAdapter;

import app.listing.DefaultPresenterFactory;
import app.listing.FavoriteIconResolver;
import app.listing.ProfileTileFactory;
import app.listing.ProfileTileProvider;
import app.listing.ViewFactoryProvider;

import analytics.EventItemView;
import analytics.Nav;

import navigation.NavigationComponent;

import terms.TermsOfServiceScreen;

import crashreport.CrashReportHandler;
import crashreport.CrashReportRegistry;

import app.logging.SentryInitializer;

import qrcode.QrCodeDialog;

import feature.Screen;

import search.ui.SearchFragmentProvider;
import search.ui.SearchFragmentProvider2;

import experiments.ExperimentalPresenterFactory;
import app.util.Flags;

import config.DefaultProductConfig;
import config.ProductConfig;

import app.schedule.ScheduleFeatureModule;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function3;


import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("rawtypes")
public class ProductCore {


    /* maintains the list of modules/states
     */
    private final static String TAG = "eb.Product";

    /**
     * Assigned only by createInstance; getInstance returns null before that.
     */
    private static ProductCore instance = null;

    /**
     * Becomes true on the first startSyncIfNeeded call that gets past the terms check, so deferred
     * loaders are submitted at most once.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();

    /**
     * Registration order is kept; getModuleVersions and every per-module loop walk this list in
     * that order.
     */
    private final List<ComponentSource> moduleList = new LinkedList<>();
    /**
     * App components keyed by the class they are looked up under; filled in registerProviders.
     */
    private final Map<Class<? extends AppComponent>, AppComponent> modules = new HashMap<>();
    /**
     * Screens keyed by the class they are looked up under; filled in registerSecondaryProviders.
     */
    private final Map<Class<? extends Screen>, Screen> providers = new HashMap<>();
    /**
     * Pending app-component loaders; each entry is removed once submitted to the executor.
     */
    private final Map<Class<? extends AppComponent>, ComponentInitializer<? extends AppComponent>> moduleLoaders = new HashMap<>();
    /**
     * Pending screen loaders, run and removed on the first getModule for their class; access in
     * getModule is synchronized on this map.
     */
    private final Map<Class<? extends Screen>, ComponentInitializer<? extends Screen>> providerLoaders = new HashMap<>();
    private final CrashReportRegistry registry;
    protected final Context appContext;

    /**
     * Order matters: the crash registry must exist before registerModule writes version keys to
     * it, and modules must be in moduleList before the two provider loops read their bundles.
     * These overridable hooks run inside the base constructor, so an override sees a subclass's
     * own fields still unset.
     */
    protected ProductCore(Context context) {
        appContext = context.getApplicationContext();

        registry = createRegistry();
        addInterceptor(registry);

        registerDefaultModules();
        registerProviders();
        registerSecondaryProviders();

        onReady();
    }

    /**
     * Calls initialize on every registered app component; startup does this before any component
     * loader is submitted.
     */
    private void stopModules() {
        for (final AppComponent module : modules.values()) {
            module.initialize();
        }
    }

    private void createNotificationChannel() {
        NotificationHelper.createChannel(
                appContext,
                NotificationHelper.defaultChannelId,
                appContext.getString(StringIds.notificationChannelName),
                appContext.getString(StringIds.notificationChannelDescription),
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    /**
     * For every screen: initialize it, map its path to the class name of a freshly created
     * fragment, and register its view-holder factory in the navigation session state. A
     * NavigationComponent must be registered, or getComponent throws before the loop.
     */
    private void saveModuleData() {
        NavigationComponent nav = getComponent(NavigationComponent.class);
        for (final Screen provider : providers.values()) {
            provider.initialize();

            Nav.registerAlias(provider.getPath(), provider.createFragment().getClass().getName());
            nav.getSessionState().register(provider.getPath(), provider.getViewHolderFactory());
        }
    }

    /**
     * The custom class is loaded by name; when it is absent, or its Context constructor fails or
     * yields a non-ProductCore, the error is logged and the base class is built instead.
     * onConfigured and onInit then run once on whichever instance was chosen, after its
     * constructor has finished.
     */
    @SuppressLint("LogNotTimber")
    public static void createInstance(final Context context) {
        String pkg = context.getPackageName();
        String className = pkg + ".ProductCustom";

        Class potentialProduct = null;

        try {
            potentialProduct = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Class.forName: " + className);
        } catch (Exception e) {
            Log.w(TAG, "Class.forName: " + className, e);
        }

        if (potentialProduct == null) {
            Log.w(TAG, "No custom product defined: " + className);
        } else {
            try {
                Constructor<ProductCore> constructor;
                constructor = potentialProduct.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                instance = constructor.newInstance(context);
            } catch (Exception e) {
                Log.e(TAG, "runConstructor", e);
            }
        }

        if (instance == null) {
            instance = new ProductCore(context);
        }

        instance.onConfigured();
        instance.onInit();
    }


    /**
     * Runs on the computation executor (see scheduleFeedSetup), so the detail module's lazy
     * loader, if still pending, runs on that thread.
     */
    private void registerCursorMaps() {
        DetailModuleContract detailModule = getModule(DetailModuleContract.class);
        LoaderContract loaderContract = detailModule.createPresenter();
        registerCursorMaps(loaderContract);
    }

    /**
     * Submits every non-deferred app-component loader to the computation executor after binding it
     * to its component. getComponent throws IllegalArgumentException if a loader's class has no
     * registered component.
     */
    private void runNonDelayedTasks() {
        List<Class<? extends AppComponent>> clist = new LinkedList<>();

        Class<? extends AppComponent> clazz;
        ComponentInitializer<AppComponent> loader;

        for (final Map.Entry<Class<? extends AppComponent>, ComponentInitializer<? extends AppComponent>> entry : moduleLoaders.entrySet()) {
            clazz = entry.getKey();
            loader = (ComponentInitializer<AppComponent>) entry.getValue();

            if (loader instanceof DeferredInitializer) {
                continue;
            }

            AppComponent component = getComponent(clazz);

            loader.setComponent(component);
            AppExecutors.getComputation().execute(loader);
            clist.add(clazz);
        }

        // Keys are removed after the loop because removing during iteration of entrySet would
        // throw ConcurrentModificationException; once removed, no later call submits the same
        // loader again.
        for (final Class<? extends AppComponent> cclazz : clist) {
            moduleLoaders.remove(cclazz);
        }
    }

    /**
     * Mirror of runNonDelayedTasks for DeferredInitializer loaders only; it is reached once,
     * through startSyncIfNeeded.
     */
    private void runDelayedTasks() {
        List<Class<? extends AppComponent>> clist = new LinkedList<>();

        Class<? extends AppComponent> clazz;
        ComponentInitializer<AppComponent> loader;

        for (final Map.Entry<Class<? extends AppComponent>, ComponentInitializer<? extends AppComponent>> entry : moduleLoaders.entrySet()) {
            clazz = entry.getKey();
            loader = (ComponentInitializer<AppComponent>) entry.getValue();

            if (!(loader instanceof DeferredInitializer)) {
                continue;
            }

            AppComponent component = getComponent(clazz);
            loader.setComponent(component);
            AppExecutors.getComputation().execute(loader);
            clist.add(clazz);
        }

        for (final Class<? extends AppComponent> cclazz : clist) {
            moduleLoaders.remove(cclazz);
        }
    }

    /**
     * Shared by both lookups: a null component (nothing registered under the class) and an object
     * of the wrong type both become IllegalArgumentException, the latter carrying the
     * ClassCastException as its cause.
     */
    @SuppressWarnings("unchecked")
    private <K, T extends K> T requireComponent(final Class<T> kclazz,
                                                final K component) {
        if (component == null) {
            throw new IllegalArgumentException("No component found for: " + kclazz);
        }

        try {
            T asT = kclazz.cast(component);
            return asT;
        } catch (ClassCastException ccx) {
            throw new IllegalArgumentException("Component is not setup correctly for: " + kclazz, ccx);
        }
    }

    /**
     * Insertion order follows moduleList; if two modules report the same name, the later version
     * overwrites the value but the key keeps its first position.
     */
    public Map<String, String> getModuleVersions() {
        Map<String, String> moduleVersions = new LinkedHashMap<>();

        for (final ComponentSource module : moduleList) {
            moduleVersions.put(module.getModuleName(), module.getProductVersion());
        }

        return moduleVersions;
    }

    /**
     * Looks the screen up, then runs its pending loader synchronously on the calling thread the
     * first time only. For example, the first getModule(TermsOfServiceScreen.class) runs and drops
     * its loader, and later calls just return the screen.
     */
    public final <T extends Screen> T getModule(final Class<T> moduleClass) {
        Screen component = providers.get(moduleClass);

        component = requireComponent(moduleClass, component);

        synchronized (providerLoaders) {
            ComponentInitializer<T> loader = (ComponentInitializer<T>) providerLoaders.get(moduleClass);

            if (loader != null) {
                loader.setComponent((T) component);
                loader.run();
                providerLoaders.remove(moduleClass);
            }
        }

        return (T) component;
    }

    /**
     * While terms still need acceptance the flag stays false, so a later call after acceptance can
     * still start the deferred loaders.
     */
    public void startSyncIfNeeded() {
        if (getModule(TermsOfServiceScreen.class).createTosUseCase().needsAcceptance()) {
            return;
        }

        // getAndSet lets exactly one caller through, even when several threads call this at once.
        if (!initialized.getAndSet(true)) {
            runDelayedTasks();
        }
    }

    /**
     * Components are initialized before their loaders run, and screens are initialized and
     * registered with navigation before onStarted. Cursor-map registration then goes to the
     * background, and deferred sync starts last, only if terms are already accepted.
     */
    public void startup() {
        createNotificationChannel();
        stopModules();
        runNonDelayedTasks();
        saveModuleData();

        onStarted();
        scheduleFeedSetup();
        startSyncIfNeeded();
    }

    /**
     * Despite the loop over screens elsewhere, this one fills the app-component map: each bundle's
     * Kotlin class becomes the Java key, and a non-null lazy initializer is stored as a pending
     * module loader.
     */
    protected void registerProviders() {
        for (final ComponentSource component : moduleList) {

            ComponentBundle[] appComponents = component.getComponents();

            if (appComponents != null) {
                for (final ComponentBundle cbundle : appComponents) {
                    registerComponent(JvmClassMappingKt.getJavaClass(cbundle.getKClass()), (AppComponent) (cbundle.getComponent()));

                    ComponentInitializer loader = cbundle.getLazyInitializer();

                    if (loader != null) {
                        registerDeferredModule(JvmClassMappingKt.getJavaClass(cbundle.getKClass()), loader);
                    }
                }
            }
        }
    }

    /**
     * Every module's data-source functions are handed to the contract under their string keys,
     * module by module in registration order.
     */
    protected void registerCursorMaps(LoaderContract contract) {

        for (final ComponentSource component : moduleList) {
            Map<String, Function3<Cursor, CardHost, DataObject, DetailsItem>> dmap = component.getDataSources();

            if (dmap != null) {
                for (final Map.Entry<String, Function3<Cursor, CardHost, DataObject, DetailsItem>> clist : dmap.entrySet()) {
                    contract.registerLoader(clist.getKey(), clist.getValue());
                }
            }
        }
    }

    /**
     * The first module that returns a non-null view-action map decides: its entry for id, or a
     * plain EventAdapter2 when the map has none. Later modules are not consulted. With no such
     * module the plain adapter is returned.
     */
    protected EventAdapter2 findCellView(FragmentActivity f,
                                       Cursor c,
                                       View.OnClickListener cl,
                                       final String id) {


        for (final ComponentSource component : moduleList) {

            if (component.getViewActions(f, c, cl) != null) {

                EventAdapter2 cv = component.getViewActions(f, c, cl).get(id);

                if (cv == null) {
                    cv = new EventAdapter2(f, c, cl);
                }

                return cv;
            }
        }

        return new EventAdapter2(f, c, cl);
    }

    /**
     * Records the module and writes its version to the crash registry under the lowercased module
     * name plus "_module_version", so registry must already be set.
     */
    protected final void registerModule(final ComponentSource module) {
        moduleList.add(module);

        final String versionName = module.getModuleName().toLowerCase() + "_module_version";
        registry.setCustomKey(versionName, module.getProductVersion());
        Logger.warning(TAG, "Registered " + module.getModuleName() + " (" + module.getProductVersion() + ")");
    }

    /**
     * Default module set; a subclass override replaces it, and the provider loops then see only
     * what the override registered.
     */
    protected void registerDefaultModules() {
        registerModule(new AppComponentProvider(appContext, this));
        registerModule(new ScheduleFeatureModule(appContext, this));
    }

    /**
     * Same bundle handling as registerProviders, but using feature components, which are cast to
     * Screen and stored in the screen map with their pending loaders.
     */
    protected void registerSecondaryProviders() {

        for (final ComponentSource component : moduleList) {
            ComponentBundle[] appComponents = component.getFeatureComponents();

            if (appComponents != null) {
                for (final ComponentBundle cbundle : appComponents) {
                    registerProvider(JvmClassMappingKt.getJavaClass(cbundle.getKClass()), (Screen) (cbundle.getComponent()));

                    ComponentInitializer loader = cbundle.getLazyInitializer();

                    if (loader != null) {
                        registerDeferredProvider(JvmClassMappingKt.getJavaClass(cbundle.getKClass()), loader);
                    }

                }

            }
        }
    }

    /**
     * Builds a QR code dialog whose arguments are the given navigation target written into a
     * Bundle.
     */
    public DialogFragment createFragment(Nav page) {
        QrCodeDialog dialog = new QrCodeDialog();

        Bundle args = new Bundle();
        NavigationArgs.toBundle(page, args);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Flags.isEnabled is read on every call, so the chosen factory can differ between calls if the
     * flag changes.
     */
    public ItemPresenterFactory createPlatformService() {
        return Flags.isEnabled() ? new ExperimentalPresenterFactory() : new DefaultPresenterFactory();
    }

    public static ProductCore getInstance() { return instance; }


    /**
     * Deferred to the computation executor so startup does not wait on the detail module's
     * presenter and loader registration.
     */
    private void scheduleFeedSetup() {
        final ProductCore self = this;
        AppExecutors.getComputation().execute(() -> self.registerCursorMaps());
    }


    /***********
     * function wrappers that can be overridden by the product
     **/

    public String getEnvironment() {
        return "";
    }

    public EventItemView createSyncer(Meeting session, FragmentActivity activity) {
        return new EventItemView(session, activity);
    }

    public Presenter createTracker() {
        return null;
    }

    public ProfileTileProvider createNetworkClient() {
        return new ProfileTileFactory();
    }

    public LegacyBaseSync createOptionalFeature() {
        return null;
    }

    public IconState createExtension(Context appContext, Event event) {
        return null;
    }

    public SearchFragmentProvider2 createRouter() {
        return new SearchFragmentProvider();
    }

    public UrlPlaceholderFiller createCatalog() {
        return new UrlPlaceholderFiller();
    }

        /*** end function wrappers ****/

    protected void onConfigured() {}

    protected final void registerComponent(final Class<? extends AppComponent> cname, final AppComponent component) {
        modules.put(cname, component);
    }

    protected void onReady() {}

    protected void addInterceptor(final CrashReportRegistry registry) {
        final SentryInitializer crashLogger = new SentryInitializer(appContext);
        registry.register(crashLogger);
    }

    protected CrashReportRegistry createRegistry() {
        return new CrashReportHandler(AppExecutors.getCrash());
    }

    /**
     * Runs the runnable at once on the calling thread; the loader argument is not used here.
     */
    public void postRunnable(Runnable runnable, Loader loader) {
        runnable.run();
    }

    protected void onInit() {}

    public Validator createCache() {
        return ViewFactoryProvider.create();
    }

    /** Whether the attendee may see an item: the access rules of createCache() applied to its restriction columns. */
    public AccessRestrictionValidator getAccessRestrictionValidator() {
        Validator validator = createCache();
        return item -> validator.isAllowed(new EventAccessEntry(item.getSerial(), item.getColumn("access_restriction"), item.getColumn("access_effect")));
    }

    protected final void registerProvider(final Class<? extends Screen> pname,
                                          final Screen provider) {
        providers.put(pname, provider);
    }

    /**
     * Plain map lookup with no lazy loader step, unlike getModule; unregistered classes throw
     * IllegalArgumentException.
     */
    public final <T extends AppComponent> T getComponent(Class<T> compClass) {
        final AppComponent component = modules.get(compClass);

        return requireComponent(compClass, component);
    }

    /** The registered app component of that class, under the name the Kotlin callers use. */
    public final <T extends AppComponent> T getAppComponent(Class<T> compClass) {
        return getComponent(compClass);
    }

    protected void onStarted() {}

    public AttendeeSyncManager createStore() {
        // The magic-link setting picks the email login (LoginController); else the classic form.
        return new LoginConfig().isMagicLinkEnabled() ? new LoginController() : new LoginForm();
    }

    public String getVariant() {
        return "";
    }

    /**
     * A second registration for the same class replaces the earlier loader.
     */
    protected final <T extends AppComponent> void registerDeferredModule(
            Class<T> name,
            ComponentInitializer<T> loader
    ) {
        moduleLoaders.put(name, loader);
    }

    public ProductConfig createConfig() {
        return new DefaultProductConfig();
    }

    protected final <T extends Screen> void registerDeferredProvider(
            Class<T> name,
            ComponentInitializer<T> loader
    ) {
        providerLoaders.put(name, loader);
    }

    public final CrashReportRegistry getRegistry() {
        return registry;
    }

    public Collection<Attachable> createMenuItems(Activity activityContext) {
        return Collections.singletonList(new ActivityLifecycleHandler(activityContext));
    }

    /**
     * Looks for a module-supplied adapter under the key "schedule_cell", falling back to the plain
     * adapter.
     */
    public EventAdapter2 createScheduleCell(FragmentActivity fragment, Cursor cursor, final View.OnClickListener onClickListener) {
        return findCellView(fragment, cursor, onClickListener, "schedule_cell");
    }

    public EventAdapter2 createHeaderCell(FragmentActivity fragment, View.OnClickListener onClickListener) {
        return new EventAdapter(fragment, onClickListener);
    }

    public DocumentDownloader createSectionCell() {
        return new DocumentDownloader();
    }

    public EventAdapter2 createDetailCell(FragmentActivity fragment, Cursor cursor, View.OnClickListener onClickListener) {
        return new EventAdapter2(fragment, cursor, onClickListener);
    }

    public EventAdapter2 createActionCell(FragmentActivity fragment, View.OnClickListener onClickListener) {
        return new UnfavoritableEventAdapter(fragment, onClickListener);
    }

    public LabelResolver createItemPresenterFactory() {
        return new FavoriteIconResolver();
    }

    public FavoriteSyncApi createFilter() {
        return new FavoriteSyncApi();
    }

    public EventAdapter2 createTextCell(FragmentActivity fragment, Cursor cursor, View.OnClickListener onClickListener) {
        return new RegistrationCursorAdapter(fragment, cursor, onClickListener);
    }

    public Fragment createHomeFragment() {
        return new DetailListFragment();
    }

    public VenueMapFragment createMapFragment() {
        return new VenueMapFragment();
    }

    public FeedbackSync createPermissions() {
        return FeedbackSync.getInstance();
    }

    public EventAdapter2 createSpecialCell(FragmentActivity fragmentActivity, DataObject item, View.OnClickListener onClickListener) {
        return new SessionCursorAdapter(fragmentActivity, item, onClickListener);
    }

}

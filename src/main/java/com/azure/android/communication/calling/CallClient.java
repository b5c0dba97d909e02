/*
 * Wraps a native call client handle and offers asynchronous call agent creation and device manager
 * retrieval. Each native result handle becomes a Java wrapper through ProjectedObjectCache. Before
 * either operation, initializeIfNeeded sets data path and log file options when the native side
 * reports none. Agent creation blocks a pool thread on the internal creation future, then
 * registers the device manager in DeviceManagerCache on another thread. Native libraries load when
 * the class initializes.
 */
package com.azure.android.communication.calling;

import android.content.Context;

import com.microsoft.media.RtcPalEnvironment;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import auth.TokenSource;
import java8.util.function.Supplier;
import java8.util.concurrent.CompletableFuture;
import java8.util.concurrent.CompletionException;

/**
 * Entry point for creating call agents and obtaining the device manager.
 */
@SuppressWarnings("typename")
public final class CallClient {
    // Shared thread pool for the asynchronous native operations of this class.
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Create the CallClient object
     */
    public CallClient() {
        // The native create call writes the new handle into out. The handle is stored before the
        // status check so the check receives it, and the wrapper is cached only after that check.
        Out<Long> out = new Out<>();
        status status = NativeLibrary.sam_call_client_create(out);
        this.handle = out.value;
        StatusChecker.check(this.handle, status);
        ProjectedObjectCache.add(this, this.handle);
    }

    /**
     * Create CallAgent
     * @param applicationContext The Android Application Context.
     * @param tokenFetcher The source of access tokens.
     * @param options a CallAgentOptions instance to customize the behavior of CallAgent.
     * @return A future that can be used to obtain a CallAgent instance.
     */
    public CompletableFuture<CallAgent> createCallAgent(final Context applicationContext, final TokenSource tokenFetcher, final CallAgentOptions options) {
        // The returned future runs on a fresh cached pool, not on threadPool. That thread adapts
        // the token source, runs initialization and then waits on createCallAgentInternal, whose
        // work runs on threadPool. Checked failures from the wait are rethrown as
        // CompletionException, so the returned future completes exceptionally.
        return CompletableFuture.supplyAsync(new Supplier<CallAgent>() {
            /**
             * Register the device manager; failures are ignored.
             */
            private static void registerDeviceManager(Context applicationContext,
                    CompletableFuture deviceManagerFuture) {
                // get() blocks this background thread until the device manager future completes.
                // Only the two checked exceptions are caught, so an unchecked exception from
                // register ends the submitted task.
                try {
                    DeviceManagerCache.getInstance(applicationContext)
                            .register((DeviceManager) deviceManagerFuture.get());
                } catch (InterruptedException | ExecutionException ex)
                {
                    // Registration is best effort.
                }
            }
            @Override
            public CallAgent get() {
                final InternalTokenProvider internalTokenProvider = new
                        InternalTokenProvider();
                internalTokenProvider.addOnTokenRequestedListener(new TokenFetcherAdapter(tokenFetcher));
                CallAgent callAgent = null;
                try {
                    // Initialization runs before the native agent is created, so on the first call
                    // the data path and log file options are already set.
                    initializeIfNeeded(applicationContext);
                    callAgent = (CallAgent) createCallAgentInternal(
                            internalTokenProvider, options).get();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    throw new CompletionException(ex);
                } catch (ExecutionException ex) {
                    ex.printStackTrace();
                    throw new CompletionException(ex);
                }

                if (callAgent != null) {
                    // Update the DeviceManager cache on a background thread.
                    final CompletableFuture deviceManagerFuture =
                            getDeviceManager(applicationContext);

                    // Registration runs on a separate thread, so returning the agent does not wait
                    // for the device manager future.
                    Executors.newCachedThreadPool().submit(() -> {
                        registerDeviceManager(applicationContext, deviceManagerFuture);
                    });
                }
                return callAgent;
            }
        }, Executors.newCachedThreadPool());
    }

    /**
     * Fetch the device manager for this CallClient.
     * @param applicationContext The Android Application Context.
     * @return A future for the DeviceManager instance.
     */
    public CompletableFuture<DeviceManager> getDeviceManager(Context applicationContext) {
        initializeIfNeeded(applicationContext);
        return fetchDeviceManager();
    }

    private CompletableFuture<CallAgent> createCallAgentInternal(final InternalTokenProvider internalTokenProvider, final CallAgentOptions callAgentOptions) {
        // The handle is copied into a final local so the supplier captures its value now; a later
        // zeroing of the field by finalize does not change what the task passes.
        final long callClientHandle = handle;
        return CompletableFuture.supplyAsync(new Supplier<CallAgent>() {
            @Override public CallAgent get() {
                // A null provider or null options is passed to native as handle 0. The returned
                // handle is then mapped to a CallAgent through ProjectedObjectCache.getOrCreate.
                final long internalTokenProviderHandle =
                        (internalTokenProvider != null ?
                            internalTokenProvider.getHandle() : 0);
                final long callAgentOptionsHandle =
                        (callAgentOptions != null ? callAgentOptions.getHandle() : 0);
                Out<Long> out = new Out<>();
                StatusChecker.check(callClientHandle,
                        NativeLibrary.sam_call_client_create_call_agent_internal(callClientHandle,
                                internalTokenProviderHandle, callAgentOptionsHandle, out));
                return (CallAgent) ProjectedObjectCache.getOrCreate(out.value, ProjectedObjectType.CallAgent,
                            CallAgent.class, true);
            }
        }, threadPool);
    }

    private CompletableFuture<DeviceManager> fetchDeviceManager() {
        final long callClientHandle = handle;
        return CompletableFuture.supplyAsync(new Supplier<DeviceManager>() {
            @Override public DeviceManager get() {
                Out<Long> out = new Out<>();
                StatusChecker.check(callClientHandle,
                        NativeLibrary.sam_call_client_get_device_manager_internal(callClientHandle, out));
                return (DeviceManager) ProjectedObjectCache.getOrCreate(out.value, ProjectedObjectType.DeviceManager,
                        DeviceManager.class, true);
            }
        }, threadPool);
    }

    /**
     * Wraps an existing native handle. With managed false, the constructor adds its own reference,
     * and finalize later releases it. With managed true, no reference is added, so the release in
     * finalize consumes the one the handle came with.
     */
    CallClient(long handle, boolean managed) {
        this.handle = handle;
        if (!managed) {
            NativeLibrary.sam_call_client_addref(this.handle);
        }
        ProjectedObjectCache.add(this, this.handle);
    }

    @Override
    protected void finalize() {
        StatusChecker.check(handle, NativeLibrary.sam_call_client_release(handle));
        handle = 0;
    }

    static {
        loadNativeLibraries();
    }
    static void loadNativeLibraries() {
        // Libraries load in array order, starting with c++_shared. On the first failure, the name
        // and error are logged and the error is rethrown, so later libraries are not attempted and
        // class initialization fails.
        final String[] libraries = {"c++_shared", "skypert", "RtmMediaManagerDyn", "ACSCallingShared"};
        for (int i = 0; i < libraries.length; ++i) {
            String library = libraries[i];
            try {
                System.loadLibrary(library);
            } catch (UnsatisfiedLinkError e) {
                LogInstrumentation.e("CallClient",  String.format("Native library %s failed to load during initialization.\n%s", library, e));
                throw e;
            }
        }
    }

    /**
     * Get InitializationOptions.
     */
    private InitializationOptions getInitializationOptions() {
        // A zero handle from the native getter yields null, which initializeIfNeeded treats as not
        // yet initialized. Any other handle is mapped through ProjectedObjectCache.
        Out<Long> out = new Out<>();
        StatusChecker.check(handle,
            NativeLibrary.sam_call_client_get_initialization_options(handle, out));
        if (out.value != 0) {
            return (InitializationOptions) ProjectedObjectCache.getOrCreate(out.value,
                    ProjectedObjectType.InitializationOptions, InitializationOptions.class, true);
        }
        return null;
    }

    /**
     * Set local logging options.
     * @param options Options for setting log configurations.
     */
    private CallClient setInitializationOptions(InitializationOptions options) {
        final long optionsHandle = options != null ? options.getHandle() : 0;
        StatusChecker.check(handle,
                NativeLibrary.sam_call_client_set_initialization_options(handle, optionsHandle));
        return this;
    }

    // Sets the default data path and log file the first time; not synchronized.
    private void initializeIfNeeded(Context applicationContext) {
        // Example: if getFilesDir() returns /x/files, the data path becomes /x/files/dataPath and
        // the log file becomes /x/files/acs_sdk.blog. The context is passed to RtcPalEnvironment
        // before these options are set.
        if (getInitializationOptions() == null) {
            RtcPalEnvironment.setApplicationContext(applicationContext);
            InitializationOptions initializationOptions = new InitializationOptions();
            initializationOptions.setDataPath(
                    applicationContext.getFilesDir().getAbsolutePath() + "/dataPath");
            initializationOptions.setLogFileName(
                    applicationContext.getFilesDir().getAbsolutePath() + "/acs_sdk.blog");
            setInitializationOptions(initializationOptions);
        }
    }

    long handle;
}

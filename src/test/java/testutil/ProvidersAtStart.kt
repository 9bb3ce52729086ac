/*
 * TestEnvironmentSpec names Environment as the class the sandbox builds, passing it the injected
 * SDKs, shadow providers and plugins. Environment turns provider installation on when it is
 * constructed, and it swaps FileProvider's static path cache for an empty map before each test's
 * application state is set up.
 */
package testutil

import androidx.core.content.FileProvider
import javax.inject.Named
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.ShadowProvider
import org.robolectric.manifest.AndroidManifest
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration

/**
 * The process's start as Android makes it: the manifest's content providers are created after the
 * Application's attachBaseContext and before its onCreate. Robolectric can, but does not by
 * default; this environment, named in META-INF/services, turns it on for every test.
 */
class ProvidersAtStart : AndroidSandbox.TestEnvironmentSpec(Environment::class.java) {
    class Environment(
        @Named("runtimeSdk") runtimeSdk: Sdk,
        @Named("compileSdk") compileSdk: Sdk,
        shadowProviders: Array<ShadowProvider>,
        plugins: Array<TestEnvironmentLifecyclePlugin>
    ) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, plugins) {
        init {
            // This is set in init, so it already holds before any test's setUpApplicationState
            // runs.
            setInstallContentProviders(true)
        }

        override fun setUpApplicationState(tmpDirName: String, configuration: Configuration, appManifest: AndroidManifest) {
            // A new process has no paths cached by an earlier test's FileProvider.
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
            // The cache is emptied before this call, so the providers that super creates find no
            // paths left from an earlier test.
            super.setUpApplicationState(tmpDirName, configuration, appManifest)
        }
    }
}

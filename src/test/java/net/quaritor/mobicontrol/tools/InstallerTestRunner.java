package net.quaritor.mobicontrol.tools;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

/**
 * Runs tests with the app built as the installer: the same app under the installer's package, whose
 * resource package the build makes beside the app's.
 */
public class InstallerTestRunner extends RobolectricTestRunner {
    public InstallerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        properties.putAll(super.getBuildSystemApiProperties());
        properties.setProperty("android_resource_apk", properties.getProperty("android_resource_apk").replace("resources.ap_", "resources-installer.ap_"));
        return properties;
    }
}

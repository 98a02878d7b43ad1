package com.zalvidor.psx.capture.reporting.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zalvidor.psx.capture.testutil.HostRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

@RunWith(HostRunner.class)
public class LogFileTest {

    /**
     * assets/logback.xml writes the app's log to files/logs/capture.log, where
     * MediaRepository.requestSystemLogUpload reads it, and NoiseFilter keeps ApplicationReporter's
     * lines and "Accessing hidden method" out of it.
     */
    @Test
    public void appLogIsWrittenWithoutTheNoise() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // logback reads its configuration once per JVM; read it again for this test's application.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        context.reset();
        new ContextInitializer(context).autoConfig();

        LoggerFactory.getLogger(LogFileTest.class).info("kept in the log");
        LoggerFactory.getLogger(LogFileTest.class).warn("Accessing hidden method Landroid/app/Foo;->bar()V");
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();

        File log = new File(application.getFilesDir(), "logs/capture.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("kept in the log"));
        assertFalse(text, text.contains("Accessing hidden method"));
        assertFalse(text, text.contains("ApplicationReporter"));
    }
}

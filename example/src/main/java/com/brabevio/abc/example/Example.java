/*
 * Drives the logger, the request framework and the module bridge from a plain main. URLs pass to
 * the Robolectric-run test through a system property. The answers list fills as request callbacks
 * run on the main looper, and the work task later reads it. A latch holds the work task until its
 * registration has been idled through. The main looper advances only when the test idles it, so
 * each wait loops idle and sleep until its condition holds or about thirty seconds pass. Modules
 * live in one map that backs both the registrar and the provider.
 */
package com.brabevio.abc.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brabevio.abc.bridge.CommonInterface;
import com.brabevio.abc.bridge.ContextWrapper;
import com.brabevio.abc.bridge.ModuleInterface;
import com.brabevio.abc.bridge.ModuleInterfaceWrapper;
import com.brabevio.abc.dispatcher.FrameWork;
import com.brabevio.abc.dispatcher.IHttpExcuter;
import com.brabevio.abc.dispatcher.MessageDispatcher;
import com.brabevio.abc.dispatcher.entity.BaseDataManger;
import com.brabevio.abc.dispatcher.entity.BaseParam;
import com.brabevio.abc.dispatcher.entity.BaseResponse;
import com.brabevio.abc.dispatcher.entity.RequestEntity;
import com.brabevio.abc.dispatcher.interf.FilterTask;
import com.brabevio.abc.dispatcher.interf.IResponseDispatcher;
import com.brabevio.abc.dispatcher.interf.IWorkTask;
import com.brabevio.abc.log.LogUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Uses the three parts as an app does, with Robolectric as the Android host: sends one request
 * per URL given (sample.json when none is), sums the answers in a work task, asks a module for an
 * answer and prints the last page of the log.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * With no arguments, sample.json in the working directory is used as a file URL.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            args = new String[]{new File("sample.json").toURI().toString()};
        }
        // The sandbox loads this class again, so the URLs go over as a property.
        System.setProperty("example.urls", String.join("\n", args));
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the run had no failures; each failure's stack trace is
        // printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The URL the executor opens; getDesc returns it unchanged.
     */
    static class UrlParam extends BaseParam {
        final String url;

        UrlParam(String url) {
            this.url = url;
        }

        @Override
        public String getDesc() {
            return url;
        }
    }

    /**
     * Answer type shared by the URL requests and the work task; title and steps are printed per
     * answer and steps are summed.
     */
    static class Proof extends BaseResponse {
        String title;
        int steps;
    }

    static class ProofManager extends BaseDataManger {
    }

    /** Reads the URL on a thread of its own and answers on the main looper, as Android HTTP clients do. */
    static class UrlExcuter extends IHttpExcuter {
        /**
         * Posting to the main looper means callbacks run only when the test idles it.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void sendHttpRequest(final RequestEntity requestEntity, final IResponseDispatcher responseDispatcher) {
            // Requires a UrlParam; any other BaseParam fails the cast before a thread starts.
            final String url = ((UrlParam) requestEntity.getBaseParam()).url;
            new Thread(() -> {
                try (InputStream in = new java.net.URL(url).openStream()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    main.post(() -> responseDispatcher.onData(requestEntity, text));
                } catch (Exception e) {
                    main.post(() -> responseDispatcher.onFailed(requestEntity, e));
                }
            }).start();
        }
    }

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The log is set up first, as the page read at the end depends on initXlog.
        LogUtil.getInstance().initXlog(application);
        FrameWork.Config config = FrameWork.Config.instance();
        config.setHttpExcuter(new UrlExcuter());
        FrameWork.init(config);

        ProofManager manager = new ProofManager();
        MessageDispatcher dispatcher = new MessageDispatcher();
        final List<Proof> answered = new ArrayList<>();
        // Splits on the newline that main joined the arguments with.
        String[] urls = System.getProperty("example.urls").split("\n");
        for (final String url : urls) {
            manager.request(new UrlParam(url), new Proof()).setFilterTask(new FilterTask<Proof>() {
                @Override
                public void onExcute(Proof proof) {
                    System.out.println("request " + url + ": title=" + proof.title + ", steps=" + proof.steps);
                    answered.add(proof);
                }
            }).register(dispatcher);
        }
        // Each URL's callback adds one answer, so this waits for all of them; on timeout it
        // returns anyway and the sum covers fewer answers.
        idleUntil(() -> answered.size() == urls.length);

        final CountDownLatch registered = new CountDownLatch(1);
        final List<String> summed = new ArrayList<>();
        manager.execWorkTask(new IWorkTask<Proof>() {
            @Override
            public Proof execute() throws Exception {
                // Blocks until released below, so execute must run on a thread other than the
                // test's, or the run would hang.
                registered.await();
                Proof total = new Proof();
                // For example two answers with steps 3 and 4 give the title "2 answers" and steps
                // 7.
                total.title = answered.size() + " answers";
                for (Proof proof : answered) {
                    total.steps += proof.steps;
                }
                return total;
            }
        }).setFilterTask(new FilterTask<Proof>() {
            @Override
            public void onExcute(Proof total) {
                summed.add("work task: " + total.title + ", steps in all=" + total.steps);
            }
        }).register(dispatcher);
        // Idling the main looper first runs whatever registration posted there before the task is
        // released.
        shadowOf(Looper.getMainLooper()).idle();
        registered.countDown();
        idleUntil(() -> !summed.isEmpty());
        System.out.println(summed.get(0));

        final Map<String, ModuleInterface> modules = new HashMap<>();
        // The provider looks names up in the same map the registrar fills; an unregistered name
        // yields null.
        ModuleInterfaceWrapper.get().setModuleProvider(modules::get);
        ModuleInterfaceWrapper.get().setModuleRegister(new ModuleInterfaceWrapper.ModuleRegister() {
            @Override
            public void registerModule(String moduleName, ModuleInterface moduleInterface) {
                modules.put(moduleName, moduleInterface);
            }

            @Override
            public void registerModule(Map<String, ModuleInterface> moduleList) {
                modules.putAll(moduleList);
            }
        });
        ModuleInterfaceWrapper.get().getModuleRegister().registerModule("greeter", new ModuleInterface() {
            @Override
            public void doAction(String action, String params, ContextWrapper contextWrapper, int requestCode, Bundle bundle) {
            }

            @Override
            public void call(String action, String params, ContextWrapper context, Bundle bundle, CommonInterface.Callback callback) {
                // Reports no error, with data such as "hello world from" the activity's package
                // name and its context type.
                callback.callback(false, null, action + " " + params + " from " + context.getContext().getPackageName()
                        + " (" + context.getContextType() + ")");
            }
        });
        // A created, started and resumed Activity, so the module sees an activity context rather
        // than the application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ModuleInterfaceWrapper.get().getModuleProvider().getModuleInterface("greeter")
                .call("hello", "world", new ContextWrapper(activity), null, (hasError, errorMsg, data) ->
                        System.out.println("module greeter: " + (hasError ? "error " + errorMsg : data)));

        // Holds the test until the page callback has printed every line.
        final CountDownLatch read = new CountDownLatch(1);
        LogUtil.getInstance().startReadLog();
        LogUtil.getInstance().getPrevPage(20, logs -> {
            System.out.println("last page of the log:");
            for (String line : logs) {
                System.out.println("  " + line);
            }
            read.countDown();
        });
        read.await();
        LogUtil.getInstance().stopReadLog();
    }

    /** Runs the main looper until the condition holds: answers parsed on the pool come back to it. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 rounds of 10 ms; the sleep gives the request threads time to post back
        // before the next idle.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

/*
 * Checks ModuleInterfaceWrapper as the app uses it: one app object serves as both module provider
 * and module register, a module put in through the register is found again by name through the
 * provider, and its call and doAction receive what the caller passes. The wrapper keeps the first
 * provider and register it was given, and later setters leave them in place.
 */
package com.brabevio.abc.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModuleInterfaceWrapperTest {

    /** The app's side: a provider and a register over one map. */
    static class MapModules implements ModuleInterfaceWrapper.ModuleProvider, ModuleInterfaceWrapper.ModuleRegister {
        /**
         * Shared by both roles, so a module registered here is what getModuleInterface returns; a
         * second registration under the same name replaces the first.
         */
        final Map<String, ModuleInterface> modules = new HashMap<>();

        @Override
        public ModuleInterface getModuleInterface(String moduleName) {
            return modules.get(moduleName);
        }

        @Override
        public void registerModule(String moduleName, ModuleInterface moduleInterface) {
            modules.put(moduleName, moduleInterface);
        }

        @Override
        public void registerModule(Map<String, ModuleInterface> moduleList) {
            modules.putAll(moduleList);
        }
    }

    /** A module that answers from the activity it is handed. */
    static class TitleModule implements ModuleInterface {
        final List<String> actions = new ArrayList<>();

        @Override
        public void doAction(String action, String params, ContextWrapper contextWrapper, int requestCode, Bundle bundle) {
            // Records each call as action:params:requestCode:value of "k", so the exact arguments
            // can be compared; a bundle without "k" records null.
            actions.add(action + ":" + params + ":" + requestCode + ":" + bundle.getString("k"));
        }

        @Override
        public void call(String action, String params, ContextWrapper context, Bundle bundle, CommonInterface.Callback callback) {
            // Answers synchronously through the callback, with no error and text naming the
            // action, the params and the class of the wrapper's activity.
            callback.callback(false, null, action + " " + params + " from " + context.getActivity().getClass().getSimpleName());
        }
    }

    @Test
    public void firstProviderStaysAndRegisteredModuleAnswers() {
        MapModules first = new MapModules();
        ModuleInterfaceWrapper wrapper = ModuleInterfaceWrapper.get();
        wrapper.setModuleProvider(first);
        wrapper.setModuleRegister(first);
        // Second calls with new objects; the asserts below show that the first ones remain.
        wrapper.setModuleProvider(new MapModules());
        wrapper.setModuleRegister(new MapModules());
        assertSame(first, wrapper.getModuleProvider());
        assertSame(first, wrapper.getModuleRegister());

        TitleModule module = new TitleModule();
        ModuleInterfaceWrapper.get().getModuleRegister().registerModule("title", module);
        ModuleInterface found = ModuleInterfaceWrapper.get().getModuleProvider().getModuleInterface("title");
        ContextWrapper context = new ContextWrapper(Robolectric.buildActivity(Activity.class).setup().get());

        final List<String> answers = new ArrayList<>();
        // The callback runs before call returns, so answers is already filled when it is asserted.
        found.call("get", "x", context, new Bundle(), new CommonInterface.Callback() {
            @Override
            public void callback(boolean hasError, String errorMsg, String data) {
                answers.add(hasError + " " + data);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        found.doAction("open", "y", context, 7, bundle);

        assertEquals("[false get x from Activity]", answers.toString());
        assertEquals("[open:y:7:v]", module.actions.toString());
    }
}

/*
 * Process-wide singleton holding one ModuleProvider, which looks modules up by name, and one
 * ModuleRegister, which adds them. Getters return null until the matching setter has run.
 */
package com.brabevio.abc.bridge;

import java.util.Map;

public class ModuleInterfaceWrapper {
    public interface ModuleRegister
    {
        void registerModule(String moduleName, ModuleInterface moduleInterface);
        void registerModule(Map<String,ModuleInterface> moduleList);
    }
    public interface ModuleProvider{
        ModuleInterface getModuleInterface(String moduleName);
    }
    private ModuleInterfaceWrapper(){
    }
    /**
     * This holder class is initialised on the first get() call, and the JVM's class initialisation
     * creates the instance once.
     */
    private static class Instance{
        static final ModuleInterfaceWrapper instance = new ModuleInterfaceWrapper();
    }
    public static ModuleInterfaceWrapper get(){
        return Instance.instance;
    }
    private ModuleProvider moduleProvider;
    public ModuleProvider getModuleProvider() {
        return moduleProvider;
    }

    /**
     * Only the first non-null provider is kept, and later calls are ignored. A null argument
     * leaves the slot open.
     */
    public void setModuleProvider(ModuleProvider moduleProvider) {
        if(null==this.moduleProvider){
            this.moduleProvider = moduleProvider;
        }
    }
    private ModuleRegister moduleRegister;
    public ModuleRegister getModuleRegister() {
        return moduleRegister;
    }

    /**
     * This setter follows the same first-wins rule as setModuleProvider.
     */
    public void setModuleRegister(ModuleRegister moduleRegister) {
        if(null==this.moduleRegister) {
            this.moduleRegister = moduleRegister;
        }
    }

}

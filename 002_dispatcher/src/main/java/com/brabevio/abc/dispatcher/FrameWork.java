/*
 * Startup entry that passes the HTTP executor stored in the shared Config singleton to
 * IRequestDispatcherImpl. Call setHttpExcuter on the config, then init, before sending any
 * request.
 */
package com.brabevio.abc.dispatcher;

public class FrameWork {


    public static class Config {
        private Config() {
        }

        private IHttpExcuter httpExcuter = null;

        public void setHttpExcuter(IHttpExcuter httpExcuter) {
            this.httpExcuter = httpExcuter;
        }


        static class Instance {
            static Config config = new Config();
        }

        public static Config instance() {
            return Instance.config;
        }
    }

    public static void init(Config config) {
        IRequestDispatcherImpl.setHttpExcuter(config.httpExcuter);
    }
}

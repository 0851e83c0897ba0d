/*
 * The contract for reading a typed setting from a cached store, a resource store and a database
 * store. Each read reports its outcome through the nested Result.
 */
package settings;

public interface SettingSource<T> {
    public Result<T> readCached(String key, T defaultValue);

    public Result<T> readResource(String key, T defaultValue);

    public Result<T> readDatabase(String key, T defaultValue);

    /**
     * The outcome of one lookup: the key, a tag naming the store, the value and whether it was
     * found. The fields are final, and toString prints all four for logging.
     */
    class Result<T> {
        private final String key;
        private final String source;
        private final T result;
        private final boolean foundResult;

        public Result(String key, String source, T result, boolean foundResult) {
            this.key = key;
            this.source = source;
            this.result = result;
            this.foundResult = foundResult;
        }

        public String getKey() {
            return key;
        }

        public T getResult() {
            return result;
        }

        public String getSource() {
            return source;
        }

        public boolean getFoundResult() {
            return foundResult;
        }

        @Override
        public String toString() {
            return "Result{key='"+key+"', source='"+source+"', result="+result+", foundResult="+foundResult+"}";
        }

    }
}

// Stand-in for the utdid library's file store factory (com.ta.utdid2.c.a.d): only d(String) and a(String,int), as c.java calls them.
package com.ta.utdid2.c.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Opens key/value stores kept as properties files in one directory. Each value is written with a
 * one-letter type prefix (s, i, l, f, z) so that getAll gives back the same types that were put.
 */
public class d {
    private final File dir;

    public d(String dirPath) {
        dir = new File(dirPath);
    }

    /**
     * opens (or creates on first commit) the store called name; mode is unused
     */
    public b a(String name, int mode) {
        return new FileStore(new File(dir, name + ".properties"));
    }

    private static class FileStore implements b {
        private final File file;
        private final Map<String, Object> values = new HashMap<>();

        FileStore(File file) {
            this.file = file;
            load();
        }

        private synchronized void load() {
            values.clear();
            if (!file.exists()) {
                return;
            }
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                properties.load(in);
            } catch (IOException e) {
                return;
            } finally {
                close(in);
            }
            for (String key : properties.stringPropertyNames()) {
                Object value = decode(properties.getProperty(key));
                if (value != null) {
                    values.put(key, value);
                }
            }
        }

        private synchronized boolean save() {
            Properties properties = new Properties();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                properties.setProperty(entry.getKey(), encode(entry.getValue()));
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                properties.store(out, null);
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                close(out);
            }
        }

        @Override
        public synchronized long getLong(String key, long defValue) {
            Object value = values.get(key);
            return value instanceof Long ? (Long) value : defValue;
        }

        @Override
        public synchronized String getString(String key, String defValue) {
            Object value = values.get(key);
            return value instanceof String ? (String) value : defValue;
        }

        @Override
        public synchronized Map<String, ?> getAll() {
            return new HashMap<>(values);
        }

        @Override
        public b.a a() {
            return new Editor();
        }

        @Override
        public boolean a_4() {
            return file.exists();
        }

        private class Editor implements b.a {
            private final Map<String, Object> puts = new HashMap<>();
            private final Set<String> removes = new HashSet<>();
            private boolean clear;

            @Override
            public synchronized b.a a(String key, String value) {
                puts.put(key, value);
                return this;
            }

            @Override
            public synchronized b.a a(String key, int value) {
                puts.put(key, value);
                return this;
            }

            @Override
            public synchronized b.a a(String key, long value) {
                puts.put(key, value);
                return this;
            }

            @Override
            public synchronized b.a a(String key, float value) {
                puts.put(key, value);
                return this;
            }

            @Override
            public synchronized b.a a(String key, boolean value) {
                puts.put(key, value);
                return this;
            }

            @Override
            public synchronized b.a a(String key) {
                removes.add(key);
                return this;
            }

            @Override
            public synchronized b.a b() {
                clear = true;
                return this;
            }

            @Override
            public boolean commit() {
                synchronized (FileStore.this) {
                    synchronized (this) {
                        if (clear) {
                            values.clear();
                        }
                        for (String key : removes) {
                            values.remove(key);
                        }
                        for (Map.Entry<String, Object> entry : puts.entrySet()) {
                            if (entry.getValue() == null) {
                                values.remove(entry.getKey());
                            } else {
                                values.put(entry.getKey(), entry.getValue());
                            }
                        }
                        clear = false;
                        removes.clear();
                        puts.clear();
                        return save();
                    }
                }
            }
        }
    }

    private static String encode(Object value) {
        if (value instanceof Integer) {
            return "i" + value;
        } else if (value instanceof Long) {
            return "l" + value;
        } else if (value instanceof Float) {
            return "f" + value;
        } else if (value instanceof Boolean) {
            return "z" + value;
        }
        return "s" + value;
    }

    private static Object decode(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        String value = text.substring(1);
        try {
            switch (text.charAt(0)) {
                case 'i':
                    return Integer.valueOf(value);
                case 'l':
                    return Long.valueOf(value);
                case 'f':
                    return Float.valueOf(value);
                case 'z':
                    return Boolean.valueOf(value);
                case 's':
                    return value;
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}

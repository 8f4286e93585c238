// Stand-in for the Minecraft server's FileConfiguration: values under dotted paths, with defaults, saved as YAML.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	protected Map<String, Object> root = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private boolean copyDefaults;

	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return new Options();
	}

	private static Object find(Map<String, Object> map, String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> map, String path, Object value) {
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = map.get(keys[i]);
			if (!(next instanceof Map)) {
				if (value == null) return;
				next = new LinkedHashMap<String, Object>();
				map.put(keys[i], next);
			}
			map = (Map<String, Object>) next;
		}
		String last = keys[keys.length - 1];
		if (value == null) {
			map.remove(last);
		} else {
			map.put(last, value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
		}
	}

	/** The value at the path, else its default. */
	public Object get(String path) {
		// An empty path gives null here unless an empty key is set, whereas Bukkit returns the
		// configuration itself.
		Object value = find(root, path);
		return value != null ? value : find(defaults, path);
	}

	public void set(String path, Object value) {
		put(root, path, value);
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		if (get(path) instanceof List<?> values) {
			// Each element here becomes text, null and maps included; Bukkit's list keeps only
			// strings and primitive wrappers.
			for (Object value : values) list.add(String.valueOf(value));
		}
		return list;
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	public int getInt(String path) {
		return get(path) instanceof Number value ? value.intValue() : 0;
	}

	public long getLong(String path) {
		return get(path) instanceof Number value ? value.longValue() : 0;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof Map<?, ?> values ? new ConfigurationSection(values) : null;
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object have = into.get(entry.getKey());
			if (entry.getValue() instanceof Map) {
				if (have == null) into.put(entry.getKey(), have = new LinkedHashMap<String, Object>());
				if (have instanceof Map) merge((Map<String, Object>) have, (Map<String, Object>) entry.getValue());
			} else if (have == null) {
				into.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public String saveToString() {
		if (copyDefaults) merge(root, defaults);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(root);
	}
}

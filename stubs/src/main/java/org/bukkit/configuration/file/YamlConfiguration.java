// Stand-in for the Minecraft server's YamlConfiguration: reads YAML text into a configuration.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration configuration = new YamlConfiguration();
		try {
			// A non-empty top level that is not a map gives an empty configuration silently;
			// Bukkit logs it.
			if (new Yaml().load(reader) instanceof Map<?, ?> values) configuration.root = keysAsText(values);
		} catch (YAMLException e) {
			System.out.println("Cannot load configuration: " + e.getMessage());
		}
		return configuration;
	}

	private static Map<String, Object> keysAsText(Map<?, ?> values) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			Object value = entry.getValue();
			map.put(String.valueOf(entry.getKey()), value instanceof Map<?, ?> inner ? keysAsText(inner) : value);
		}
		return map;
	}
}

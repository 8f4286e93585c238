// Stand-in for the Minecraft server's plugin.yml reader: name, version, main class and commands with their usage.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	public final String name, version, main;
	public final Map<String, String> commands = new LinkedHashMap<String, String>();

	public PluginDescriptionFile(Reader yml) {
		Map<?, ?> values = new Yaml().load(yml);
		// Bukkit rejects a missing name, version or main; here they give null, and version the
		// text "null".
		name = (String) values.get("name");
		version = String.valueOf(values.get("version"));
		main = (String) values.get("main");
		if (values.get("commands") instanceof Map<?, ?> commandValues) {
			for (Map.Entry<?, ?> c : commandValues.entrySet()) {
				Object usage = c.getValue() instanceof Map<?, ?> m ? m.get("usage") : null;
				commands.put(c.getKey().toString(), usage == null ? "" : usage.toString());
			}
		}
	}

	public String getVersion() {
		return version;
	}
}

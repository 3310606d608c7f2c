// Working replacement for ManasCore's ConfigRegistry: each config is a JSON file under config/.
package io.github.manasmods.manascore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.manasmods.manascore.config.api.ManasConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigRegistry {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Map<Class<?>, ManasConfig> CONFIGS = new LinkedHashMap<>();

	private static Path file(ManasConfig config) {
		return Path.of("config", config.getFileName() + ".json");
	}

	// Reads the config's file when there is one, and writes the defaults otherwise.
	public static void registerConfig(ManasConfig config) {
		try {
			if (Files.exists(file(config))) {
				config = GSON.fromJson(Files.readString(file(config)), config.getClass());
			} else {
				save(config);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		CONFIGS.put(config.getClass(), config);
	}

	public static <T extends ManasConfig> T getConfig(Class<T> type) {
		return type.cast(CONFIGS.get(type));
	}

	public static void saveAllConfigs() throws IOException {
		for (ManasConfig config : CONFIGS.values()) {
			save(config);
		}
	}

	private static void save(ManasConfig config) throws IOException {
		Files.createDirectories(file(config).getParent());
		Files.writeString(file(config), GSON.toJson(config));
	}
}

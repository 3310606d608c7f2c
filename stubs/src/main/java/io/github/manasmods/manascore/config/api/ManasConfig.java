// Working replacement for ManasCore's ManasConfig: a config saved as config/<file name>.json.
package io.github.manasmods.manascore.config.api;

public abstract class ManasConfig {

	public abstract String getFileName();
}

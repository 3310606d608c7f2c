// Working replacement for ManasCore's ManasSubConfig: a section of a config.
package io.github.manasmods.manascore.config.api;

public abstract class ManasSubConfig {
}

// Working replacement for ManasCore's Race: a race an entity can have.
package io.github.manasmods.manascore.race.api;

public class Race {
}

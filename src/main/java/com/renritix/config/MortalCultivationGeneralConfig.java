package com.renritix.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

public class MortalCultivationGeneralConfig extends ManasConfig {

	@Override
	public String getFileName() {
		// The name carries a renritix path prefix; changing it changes which file these
		// settings are read from and written to.
		return "renritix/general";
	}

	public General General = new General();
	public static class General extends ManasSubConfig {

		/**
		 * Defaults to true until changed in the config file.
		 */
		@Comment("Should the Tensura configurations add Mortal Cultivation's skills and races on next launch?")
		public boolean refresh = true;

	}

}

package app.model;

import strings.StringTable;

import app.config.ExtraItem;
import app.config.SessionConfig;

import registry.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Section de config
 *
 */
public class ConfigSection extends ComponentRegistry {

	/** Liste de différents éléments de la section */
	private List<Object> items = new ArrayList<Object>();

	/** Indique si la section est archivée ou non */
	private boolean archived = false;

	/** Indique si la section sera toujours montrée ou non */
	private boolean expanded = false;

	/** Indique si la section est obligatoire */
	private boolean required = false;

	/** Titre de la section */
	private String title = null;

	/** Sous-titre de la section */
	private String subtitle = null;

	/** Indication de la section */
	private String hint = null;

	/** Constructeur par défaut */
	public ConfigSection() {
		// Single-argument registry constructor with entry 2883. Unlike the other sections, this
		// one registers no providers, factories or formats.
		super(StringTable.get(2883));
	}

	/**
	 * Récupère la liste des sections de profils
	 * @return La liste réclamée
	 */
	public List<ProfileSection> getProfileSections() {
		// Each getter builds a new list of matching items in insertion order. Changing that list
		// leaves items untouched, but the elements themselves are shared. Null entries never match
		// instanceof.
		List<ProfileSection> profiles = new ArrayList<ProfileSection>();
		for (Object item : items) {
			if (item instanceof ProfileSection) {
				profiles.add((ProfileSection) item);
			}
		}
		return profiles;
	}

	/**
	 * Récupère la liste des Device
	 * @return La liste réclamée
	 */
	public List<Device> getSectionBases() {
		// AdvancedSection and ProfileSection both extend Device. They are returned here as well as
		// by their own getters.
		List<Device> sectionBases = new ArrayList<Device>();
		for (Object item : items) {
			if (item instanceof Device) {
				sectionBases.add((Device) item);
			}
		}
		return sectionBases;
	}

	/**
	 * Récupère la liste des sections avancées
	 * @return La liste réclamée
	 */
	public List<AdvancedSection> getAdvancedSections() {
		List<AdvancedSection> advancedSections = new ArrayList<AdvancedSection>();
		for (Object item : items) {
			if (item instanceof AdvancedSection) {
				advancedSections.add((AdvancedSection) item);
			}
		}
		return advancedSections;
	}

	/**
	 * Récupère la liste des ExtraItem
	 * @return La liste réclamée
	 */
	public List<ExtraItem> getExtraItems() {
		List<ExtraItem> ext = new ArrayList<ExtraItem>();
		for (Object item : items) {
			if (item instanceof ExtraItem) {
				ext.add((ExtraItem) item);
			}
		}
		return ext;
	}

	/**
	 * Récupère la liste des SessionConfig
	 * @return La liste réclamée
	 */
	public List<SessionConfig> getExtraActions() {
		List<SessionConfig> sds = new ArrayList<SessionConfig>();
		for (Object item : items) {
			if (item instanceof SessionConfig) {
				sds.add((SessionConfig) item);
			}
		}
		return sds;
	}

	/** 
	 * Récupère le titre de la section
	 * @return Le titre réclamé
	 */
	public String getTitle() {
		return title;
	}

	/** 
	 * Récupère le sous-titre de la section
	 * @return Le sous-titre réclamé
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * The name of the device section the app runs as: the first one, or null when there is none.
	 */
	public String getSelectedName() {
		List<Device> devices = getSectionBases();
		return devices.isEmpty() ? null : devices.get(0).getName();
	}

	/** 
     * Indique si oui ou non la liste des sections de profil est non vide
	 * @return vrai si elle contient au moins une section de profil
	 */
    public boolean hasProfileSections() {
		// Builds the whole profile list only to test whether it is empty.
		return !getProfileSections().isEmpty();
	}

	/**
	 * Indique si la section est obligatoire
	 * @return sa valeur
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * Indique si la section est toujours expanded
	 * @return sa valeur
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Indique si la section est archivée
	 * @return sa valeur
	 */
	public boolean isArchived() {
		return archived;
	}

	/**
	 * Donne l'indication de la section
	 * @param h sa valeur
	 */
	public void setHint(String h) {
		hint = h;
	}

	/**
	 * Rend la section obligatoire
	 * @param r sa valeur
	 */
	public void setRequired(boolean r) {
		required = r;
	}

	/**
	 * Oblige la section à toujours être expanded
	 * @param e sa valeur
	 */
	public void setExpanded(boolean e) {
		expanded = e;
	}

	/**
	 * Définit le titre de la section selon s
	 * @param s sa valeur
	 */
	public void setTitle(String s) {
		title = s;
	}

	/**
	 * Définit le sous-titre de la section selon s
	 * @param s sa valeur
	 */
	public void setSubtitle(String s) {
		subtitle = s;
	}

	/**
	 * Définit la section comme archivée
	 * @param a sa valeur
	 */
	public void setArchived(boolean a) {
		archived = a;
	}

	/**
	 * Récupère l'indication de la section
	 * @return sa valeur
	 */
	public String getHint() {
		return hint;
	}

	/**
	 * Récupère la liste des éléments de la section
	 * @return sa valeur
	 */
	public List<Object> getItems() {
		// Returns the live list, which is the only way to add items. Any object is accepted, but
		// the typed getters read back only the types they filter for.
		return items;
	}
}

package app.model;

import strings.StringTable;

import registry.ComponentRegistry;

/**
 * Section du rapport
 *
 */
public class ReportSection extends ComponentRegistry {

	/** Position de la section */
	private int position = 0;

    /** Indication si l'élément de cette section est replié */
	private boolean collapsed = false;

    /** Indication si l'élément de cette section est mit en avant */
	private boolean highlighted = false;

    /** Ensemble des informations/données importantes de la sections */
	private DetailSet details = new DetailSet();

    /** Ensemble des actions à exécuter ou exécutées. */
    private ActionSet actions = new ActionSet();

	/** Constructeur */
	public ReportSection() {
		super(StringTable.get(122));

        // path and classCode are reused locals, and their argument order alternates between calls.
        // Check which entry each holds at every call.
        String path = StringTable.get(123);
		addProvider(path, path, StringTable.get(124));
		addFactory(StringTable.get(125), StringTable.get(126));
        path = StringTable.get(127);
        String classCode = StringTable.get(128);
        // classCode (entry 128) goes first here. The next call puts path first.
        addFactory(classCode, path);
        classCode = StringTable.get(129);
        path = StringTable.get(130);
        addFactory(path, classCode);
		addFactory(StringTable.get(131), StringTable.get(132));
		addFactory(StringTable.get(133), StringTable.get(134));
        classCode = StringTable.get(135);
        path = StringTable.get(136);
		addFactory(path, classCode);
		addFactory(StringTable.get(137), StringTable.get(138));
		addFactory(StringTable.get(139), StringTable.get(140));
        classCode = StringTable.get(141);
        path = StringTable.get(142);
		addFactory(classCode, path);
		// Shares path, entry 142, with the previous factory.
		addFactory(StringTable.get(143), path);
		addParser(StringTable.get(144), StringTable.get(144));
		// Handlers 128, 130 and 136 are the same entries passed to the factories above.
		addHandler(StringTable.get(128));
		addHandler(StringTable.get(130));
		addHandler(StringTable.get(136));
		addFormat(StringTable.get(145), StringTable.get(146));
		addFormat(StringTable.get(147), StringTable.get(148));
		addFormat(StringTable.get(149), StringTable.get(150));
		addFormat(StringTable.get(151), StringTable.get(152));
        classCode = StringTable.get(153);
        path = StringTable.get(154);
		addFormat(classCode, path);
		// Shares path, entry 154, with the previous format.
		addFormat(StringTable.get(155), path);
	}

    /**
	 * Indique la position de la section
	 * @param p la position
	 */
	public void setPosition(int p) {
		position = p;
	}

    /**
	 * Indique si la section est mise en avant
	 * @param h vrai si la section est mise en avant
	 */
	public void setHighlighted(boolean h) {
		highlighted = h;
	}

    /**
     * Récupère la position de la section
     * @return La position de la section
     */
    public int getPosition() {
		return position;
	}

	/**
	 * Récupère la liste des actions qui peut être exécutées
	 * @return La liste demandée
	 */
	public ActionSet getActions() {
		return actions;
	}

	/**
	 * Récupère la liste des données importantes dans la section
	 * @return La liste demandée
	 */
	public DetailSet getDetails() {
		return details;
	}

	/**
	 * Récupère l'indication du repli de l'élément de la section
	 * @return La donnée réclamée
	 */
	public boolean isCollapsed() {
		return collapsed;
	}

	/**
	 * Récupère l'indication de la mise en avant de l'élément de la section
	 * @return Indice demandée
	 */
	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Indique si l'élément de la section est replié
	 * @param c vrai si l'élément est replié
	 */
	public void setCollapsed(boolean c) {
		collapsed = c;
	}
}

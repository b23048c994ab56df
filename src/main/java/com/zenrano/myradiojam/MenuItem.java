package com.zenrano.myradiojam;

import java.util.Map;

/**
 * One onglet of the configuration, as AppConfig.getFirstOnglet() builds it. Every value but the
 * flux is kept in configuration as a string.
 */
public class MenuItem {

    public int id;
    public String titre;
    public String icon;
    public String type;
    public Map<String, String> configuration;

    public MenuItem(int id, String titre, String icon, String type, Map<String, String> configuration) {
        this.id = id;
        this.titre = titre;
        this.icon = icon;
        this.type = type;
        this.configuration = configuration;
    }

}

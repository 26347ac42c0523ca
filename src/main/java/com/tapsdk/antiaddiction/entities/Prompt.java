/*
 * Holds the four texts of one dialog in public, mutable fields; the constructor only stores them,
 * and UIConfigHelper's second and third prompts pass null as negativeButton.
 */
package com.tapsdk.antiaddiction.entities;

/**
 * The texts of one dialog: its title, its description (HTML where a web view shows it) and its
 * buttons.
 */
public class Prompt {
    public String title;
    public String description;
    public String positiveButton;
    public String negativeButton;

    public Prompt(String title, String description, String positiveButton, String negativeButton) {
        this.title = title;
        this.description = description;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }
}

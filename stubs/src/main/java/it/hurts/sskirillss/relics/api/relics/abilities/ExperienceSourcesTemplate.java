// Stand-in for Relics' ExperienceSourcesTemplate: the named ways an ability earns experience.
package it.hurts.sskirillss.relics.api.relics.abilities;

public class ExperienceSourcesTemplate {
    public static ExperienceSourcesTemplate builder() { return new ExperienceSourcesTemplate(); }
    public ExperienceSourcesTemplate source(ExperienceSourceTemplate s) { return this; }
    public ExperienceSourcesTemplate build() { return this; }
}

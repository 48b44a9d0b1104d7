// Data preparation for the "_Entity" report templates. Bindings: project (the case project's
// script facade), templateContext (the template's variables) and output (a folder).
// Chooses the entity that occurs in the most documents of the project (ties: first by name)
// and puts it into the template context as "entity"; nothing is put when the project has none.
var entities = project.getEntities();
var chosen = null;
var most = -1;
for (var i = 0; i < entities.size(); i++) {
    var candidate = entities.get(i);
    var count = candidate.getRelatedDocuments().size();
    if (count > most || (count == most && String(candidate.getName()) < String(chosen.getName()))) {
        chosen = candidate;
        most = count;
    }
}
if (chosen != null) {
    templateContext.put("entity", chosen);
}
chosen;

/*
 * Shows a journal entry (a "bauta") to the player-controlled agent who triggers it, and records
 * that entry in the agent's progress. The event is built from JSON holding the entry reference and
 * a Rosetta flag. trigger assembles the dialog text through getText and getTitle, which both look
 * up the text reference service. It checks whether the entry is already stored before storing it,
 * so the "new entry" notice only appears on the first reading.
 */
package torrotia.darkmagic.core.event.journal;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.dialog.StandardDialog.Size;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class JournalBautaEvent implements InteractorEvent {

        private final String reference;
        private final boolean isRosetta;

        public JournalBautaEvent(ObjectNode json) {
                reference = json.get("reference").asText();
                isRosetta = json.get("isRosetta").asBoolean();
        }

        @Override
        public boolean trigger(Interactor interactor) {
                // Only agents are expected here; any other interactor makes this cast throw a
                // ClassCastException.
                Agent agent = (Agent) interactor;
                if (!agent.underPlayerControl()) {
                        return false;
                }

                List<String> texts = new ArrayList<>(2);
                texts.add(getText(reference, agent));

                // This check must run before the add below, or the notice would never show.
                if (!agent.getProgress().bautas.contains(reference)) {
                        if (isRosetta) {
                                texts.addAll(GameContext.textReferenceService.get(
                                                "$avalian-language-skill-increased-notice"));
                        }
                        else {
                                texts.addAll(GameContext.textReferenceService.get(
                                                "$entry-stored-in-journal-notice"));
                        }

                }

                String title = getTitle(reference);
                // The text was built from the language level before this reading's Rosetta
                // increment, so the raised level only affects later readings.
                new StandardDialogEvent(texts, title, Size.MID).trigger(agent);

                // add returns false when the reference was already present, so rereading a Rosetta
                // entry never raises the level twice.
                boolean stored = agent.getProgress().bautas.add(reference);
                if (isRosetta && stored) {
                        // The sum is widened to long and capped at Integer.MAX_VALUE, so the
                        // counter cannot wrap to negative.
                        agent.getProgress().languageProgress = (int) Math.min(Integer.MAX_VALUE, agent.getProgress().languageProgress + 1L);
                }

                return true;
        }

        /**
         * Index 0 of the text list holds the basis text and the later entries hold translations.
         * Example with four entries: level 0 picks index 1, and level 5 gives min(5, 2) + 1 = 3,
         * the last entry.
         */
        public static String getText(String reference, Agent agent) {
                List<String> texts = GameContext.textReferenceService.get(reference);
                String basis = texts.get(0);
                int languageLevel = agent.getProgress().languageProgress;
                int index = Math.min(languageLevel, texts.size() - 2) + 1;
                String translation = texts.get(index);
                return basis + "\n\n" + translation;
        }

        public static String getTitle(String reference) {
                List<String> texts = GameContext.textReferenceService.get(reference + "-entry");
                // The title lookup must yield exactly one text.
                Require.isTrue(texts.size() == 1);
                return texts.get(0);
        }

}

/*
 * Loads a named region and makes it the active play area, with its place in the player's world
 * given optionally as a load position. The trigger method points the text store at the region's
 * textual folder and, when the player already has a position, saves the current main board's
 * persist data. It then builds a fresh board, loads the region's sectors into a sector manager and
 * places the player in a sector. Last, it swaps the new manager and board into the shared game
 * logic, resets dialogs, menu and boss state, and picks the region's music.
 */
package torrotia.darkmagic.core.event.global;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.region.SectorLoader;
import torrotia.darkmagic.core.region.SectorManager;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class LoadRegionEvent implements InteractorEvent {
	private final String regionPath;
	private final Point2 loadPos;

	public LoadRegionEvent(String regionPath, Point2 loadPos) {
		this.regionPath = regionPath;
		this.loadPos = loadPos;
	}

	public LoadRegionEvent(ObjectNode json) {
		regionPath = json.get("region").asText();
		// The load position is optional; when it is absent the field stays null and trigger falls
		// back to the region's starting sector.
		loadPos = Optional.ofNullable(json.get("loadPosition")).map(j -> new Point2((ObjectNode) j)).orElse(null);
	}

	@Override
	public boolean trigger(Interactor interactor) {
		String regionPath = this.regionPath;

		// Change language
		String textualPath = regionPath.concat("/textual");
		// The text store path is the region path with "/textual" appended, so "regions/forest"
		// reads text from "regions/forest/textual" in the language chosen in settings.
		GameContext.textReferenceService.setStore(textualPath, GameContext.settingsService.getSettings().language);
		ControllableAgent player = GameContext.logic.getPlayer();
		if (player.getPosition() != null) { // walking off the main board: keep what was destroyed or moved there
			GameContext.persistService.savePersistInfo(GameContext.logic.getMainBoard().getBoardData());
		}
		
		// Load sectors
		List<InternalRenderInstruction> defaulInstructions = List.of(
				new SimpleInstruction(StaticSpriteAsset.woodland_water.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.zero(), 0));
		// The grid spans from the origin to (1000, 1000), and any cell without its own content
		// draws the single water sprite on the first ground level.
		Board board = new Board(new Grid(new Bounds(Point2.zero(), Point2.of(1000, 1000)), defaulInstructions));
		SectorLoader sectorLoader = new SectorLoader();
		// Sectors must be loaded before the manager is built, because the manager reads them
		// through this loader.
		sectorLoader.populate(this.regionPath, regionPath);
		SectorManager sectorManager = new SectorManager(sectorLoader, board);
		
		// Set sector
		if (loadPos == null) {
			sectorManager.setStartingSector(player);
		}
		else {
			// If no loaded sector contains the load position, orElseThrow raises
			// NoSuchElementException and the region switch stops before the game logic is changed.
			SectorLoader.UnloadedSector sector = sectorManager.getLoader().get(loadPos).orElseThrow();
			sectorManager.setSector(player, sector.name);
		}
		
		// Do global events
		GameContext.logic.getDialogController().clearDialogs();
		// The manager and board are stored only after the player has been placed, so the logic
		// never holds a board whose player has no sector.
		GameContext.logic.setSectorManager(sectorManager);
		GameContext.logic.setMainBoard(board);
		GameContext.logic.setQuickMenuEnabled(true);
		GameContext.logic.clearBoss();
		
		// A region with music starts that track; a region without music stops whatever was
		// playing, so music never carries over from the previous area.
		sectorLoader.getMusic().ifPresentOrElse(GameContext.soundInstructionService::setCurrentMusic, GameContext.soundInstructionService::stopCurrentMusic);
		
		return true;
	}
}

package com.dalvenia.blockworld.geoextractor.datastructures;

import com.dalvenia.blockworld.game.datastructures.octree.OctNode;
import com.dalvenia.blockworld.geoextractor.GeoExtractorEngine;

import java.util.ArrayList;
import java.util.Collections;

public class GeometryOptimizer {
	final GeoExtractorEngine geoExtractorEngine;
	final ArrayList<RenderBlock> renderList = new ArrayList<RenderBlock>(200);
	ArrayList<RenderBlock> renderListWithClusters = new ArrayList<RenderBlock>(200);
	ArrayList<RenderBlock> renderListWithClusters2 = new ArrayList<RenderBlock>(200);
	ArrayList<RenderBlock> renderListWithClusters3 = new ArrayList<RenderBlock>(200);

	public GeometryOptimizer(final GeoExtractorEngine geoExtractorEngine) {
		this.geoExtractorEngine = geoExtractorEngine;
	}

	public ArrayList<RenderBlock> optimize(final Coordinate currentChunk, final ArrayList<OctNode> extractedCubes) {
		this.renderListWithClusters.clear();
		this.renderListWithClusters2.clear();
		// A fresh list is returned each call, so the caller may keep it while the shared field
		// lists are reused on the next call.
		final ArrayList<RenderBlock> renderListWithClusters3 = new ArrayList<RenderBlock>(200);
		// Converts the chunk coordinate in place to level 0, changing the caller's object.
		currentChunk.normalizeTo(0);
		renderList.clear();
		for (final OctNode octNode : extractedCubes) {
			this.geoExtractorEngine.checkBreak();
			final Coordinate octNodeCoordinate = octNode.getCoordinate();
			final Coordinate originalOctNodeCoordinate = octNodeCoordinate.getCopy();
			octNodeCoordinate.normalizeTo(4);
			// Level 4 is the unit-block level; positive differences are bigger nodes, negative
			// differences smaller ones.
			final int levelDifference = 4 - originalOctNodeCoordinate.level;

			// case 1 ... higher LEVEL
			float size = 1;
			float translationCorrection = 0;
			if (levelDifference > 0) {
				size = 1 << levelDifference;
				float selfValue = 0.5f;
				// Sums 0.5, 1, 2, ...; for levelDifference 2 the correction is 1.5, i.e. half the
				// node size 4 minus half a unit, moving the block to the node's centre.
				for (int i = 0; i < levelDifference; i++) {
					translationCorrection += selfValue;
					selfValue *= 2;
				}
			}
			// case 2 ... lower LEVEL

			final RenderBlock block = new RenderBlock();
			if (levelDifference < 0) {
				// case VeryLowLevelTransformation
				final float scaleFactor = (float) (1.0 / Math.pow(2, -levelDifference));
				float substractValue = 0.5f;
				for (int i = 1; i < -levelDifference; i++) {
					substractValue += i;
				}
				block.orginalCoordinateX = originalOctNodeCoordinate.x;
				block.orginalCoordinateY = originalOctNodeCoordinate.y;
				block.orginalCoordinateZ = originalOctNodeCoordinate.z;
				block.addScale(scaleFactor, scaleFactor, scaleFactor);
				// Chunk origin is shifted into the finer grid of the node level so it can be
				// combined with the node's own coordinate before scaling.
				block.addTranslation(currentChunk.x << -levelDifference, currentChunk.y << -levelDifference, currentChunk.z << -levelDifference);
				block.addTranslation(originalOctNodeCoordinate.x - substractValue, originalOctNodeCoordinate.y - substractValue, originalOctNodeCoordinate.z - substractValue);
			} else {
				block.addTranslation(currentChunk.x, currentChunk.y, currentChunk.z);
				block.addTranslation(octNodeCoordinate.x, octNodeCoordinate.y, octNodeCoordinate.z);
			}
			// manual offset correction
			if (translationCorrection != 0) {
				block.addTranslation(translationCorrection, translationCorrection, translationCorrection);
			}

			block.levelDifference = levelDifference;
			block.size = size;
			block.value = octNode.value;
			renderList.add(block);
		}

		// now work on the list.
		// create a greedy algorithm that spans length + width and height until
		// different value

		Collections.sort(renderList, new RenderBlockClusterXComparator());

		// iterate renderList from begin to end
		this.renderListWithClusters.clear();
		for (int i = 0; i < renderList.size(); i++) {
			this.geoExtractorEngine.checkBreak();
			final RenderBlock block = renderList.get(i);
			// check how far we can expand on x axis
			int n = 1;
			// Runs merge only with following blocks on the same row, with equal level and value,
			// and with tX exactly n sizes further, so gaps or different materials end the run.
			while (i + n < renderList.size() && renderList.get(i + n).levelDifference == block.levelDifference && renderList.get(i + n).value == block.value && renderList.get(i + n).tY == block.tY && renderList.get(i + n).tZ == block.tZ && renderList.get(i + n).tX == block.tX + n * block.size) {
				n++;
			}
			if (n > 1) {
				// scale block to n times x, move it to the middle of the
				// cluster
				block.addTranslation(((n - 1) * block.size) / 2.0f, 0, 0);
				block.clusterX = n;
				// Skips the blocks absorbed into this run; they are left out of the next list.
				i += n - 1;
			}
			renderListWithClusters.add(block);
		}

		// now we can sort our list by top to down, left to right
		Collections.sort(renderListWithClusters, new RenderBlockClusterYComparator());
		renderListWithClusters2.clear();
		for (int i = 0; i < renderListWithClusters.size(); i++) {
			this.geoExtractorEngine.checkBreak();
			final RenderBlock block = renderListWithClusters.get(i);
			// check how far we can expand on y axis
			if (block.clusterX == 1) {
				int n = 1;
				while (i + n < renderListWithClusters.size() && renderListWithClusters.get(i + n).levelDifference == block.levelDifference && renderListWithClusters.get(i + n).clusterX == 1 && renderListWithClusters.get(i + n).value == block.value && renderListWithClusters.get(i + n).tX == block.tX && renderListWithClusters.get(i + n).tZ == block.tZ && renderListWithClusters.get(i + n).tY == block.tY + n * block.size) {
					n++;
				}
				if (n > 1) {
					// scale block to n times y, move it to the middle of the
					// cluster
					block.addTranslation(0, ((n - 1) * block.size) / 2.0f, 0);
					block.clusterY = n;
					i += n - 1;
				}
			}
			renderListWithClusters2.add(block);
		}

		// now we can sort our list by front to back, left to right
		Collections.sort(renderListWithClusters2, new RenderBlockClusterZComparator());
		renderListWithClusters3.clear();
		for (int i = 0; i < renderListWithClusters2.size(); i++) {
			this.geoExtractorEngine.checkBreak();
			final RenderBlock block = renderListWithClusters2.get(i);
			// check how far we can expand on z axis
			if (block.clusterX == 1 && block.clusterY == 1) {
				int n = 1;
				while (i + n < renderListWithClusters2.size() && renderListWithClusters2.get(i + n).levelDifference == block.levelDifference && renderListWithClusters2.get(i + n).clusterX == 1 && renderListWithClusters2.get(i + n).clusterY == 1 && renderListWithClusters2.get(i + n).value == block.value && renderListWithClusters2.get(i + n).tX == block.tX && renderListWithClusters2.get(i + n).tY == block.tY && renderListWithClusters2.get(i + n).tZ == block.tZ + n * block.size) {
					n++;
				}
				if (n > 1) {
					// scale block to n times z, move it to the middle of the
					// cluster
					block.addTranslation(0, 0, ((n - 1) * block.size) / 2.0f);
					block.clusterZ = n;
					i += n - 1;
				}
			}
			renderListWithClusters3.add(block);
		}

		return renderListWithClusters3;
	}
}

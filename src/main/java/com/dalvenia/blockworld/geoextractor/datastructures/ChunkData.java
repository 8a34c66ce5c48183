/*
 * Turns one chunk's render blocks into GPU cube meshes. buildMesh groups the blocks by value into
 * meshes of at most MAX_CHUNK_SIZE cubes, prepareUninitialized uploads them and binds their
 * textures on the renderer's GL context, drawMesh draws them, and voidMesh frees them. drawMesh
 * draws nothing until initialized is set.
 */
package com.dalvenia.blockworld.geoextractor.datastructures;

import com.dalvenia.blockworld.R;
import com.dalvenia.blockworld.game.datastructures.particlesystem.UnifiedParticle;
import com.dalvenia.blockworld.geoextractor.GeoExtractorEngine;
import com.dalvenia.blockworld.rendering.OpenGLRenderer;
import com.dalvenia.blockworld.rendering.datastructures.geometry.CubeMesh;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

public class ChunkData {
	public final static int MAX_CHUNK_SIZE = 768;
	public final ArrayList<CubeMesh> meshes = new ArrayList<CubeMesh>();
	final public long chunkCode;
	public final ArrayList<RenderBlock> listOfRenderBlocks;
	public double weightToPlayer = 0;
	
	boolean initialized = false;
	
	public ChunkData(long chunkCode, ArrayList<RenderBlock> listOfRenderBlocks){
		this.chunkCode = chunkCode;
		this.listOfRenderBlocks = listOfRenderBlocks;
	}

	public void buildMesh(GeoExtractorEngine geoExtractorEngine){
			if(listOfRenderBlocks.size() > 0){
				HashMap<Integer, ArrayList<RenderBlock>> blockTypeSorter = new HashMap<Integer, ArrayList<RenderBlock>>();
				
				for(RenderBlock block : listOfRenderBlocks){
					// With an engine, checkBreak may sleep between blocks to spread out the work;
					// a null engine builds without pauses.
					if(geoExtractorEngine != null)
						geoExtractorEngine.checkBreak();
					
					if(!blockTypeSorter.containsKey(block.value))
						blockTypeSorter.put(block.value, new ArrayList<RenderBlock>());
					
					blockTypeSorter.get(block.value).add(block);
				}
				
				// The blocks are used up here, so building again needs the list refilled.
				listOfRenderBlocks.clear();
				
				for(Integer blockType : blockTypeSorter.keySet()){
					if(geoExtractorEngine != null)
						geoExtractorEngine.checkBreak();
					
					// Split each block type into meshes of at most MAX_CHUNK_SIZE cubes
					int entitiesLeft = blockTypeSorter.get(blockType).size();
					int meshEntities = 0;
					// Worked split: 1700 blocks of one type give meshes of 768, 768 and 164 cubes,
					// with entitiesLeft going 932, 164, 0.
					int meshSize = Math.min(MAX_CHUNK_SIZE, blockTypeSorter.get(blockType).size());
					entitiesLeft -= meshSize;
					CubeMesh actualMesh = new CubeMesh(meshSize, blockType);
					meshes.add(actualMesh);
					
					for(RenderBlock block : blockTypeSorter.get(blockType)){
						if(geoExtractorEngine != null)
							geoExtractorEngine.checkBreak();
						
						// A new mesh starts only when the current one is full and another block
						// remains, so no empty mesh is made.
						if(meshEntities == meshSize){
							meshEntities = 0;
							meshSize = Math.min(MAX_CHUNK_SIZE, entitiesLeft);
							entitiesLeft -= meshSize;
							actualMesh = new CubeMesh(meshSize, blockType);
							meshes.add(actualMesh);
						}

						actualMesh.addCube(
							block.clusterX*block.size, 
							block.clusterY*block.size, 
							block.clusterZ*block.size, 
							block.tX, 
							block.tY, 
							block.tZ, 
							block.sX, 
							block.sY, 
							block.sZ, 
							block.levelDifference,
							block.orginalCoordinateX,
							block.orginalCoordinateY,
							block.orginalCoordinateZ,
							block.clusterX,
							block.clusterY,
							block.clusterZ,
							geoExtractorEngine != null ? geoExtractorEngine : null
						);
						meshEntities++;
					}
				}
			}
	}
	
	public boolean drawMesh(OpenGLRenderer glRenderer){
		GL11 gl =  glRenderer.glReference;
		
		if(meshes != null && initialized){
			for(CubeMesh mesh : meshes){
				// Meshes of the current translucent material are skipped in this pass.
				if(mesh.blockType != glRenderer.gameDataReceiver.gameData.renderingOptions.currentTranslucentMaterial){
					if(mesh.blockType == UnifiedParticle.MATERIAL_WATER){
						// Animated water: cycle through three textures, offset by distance to the player
						int currentAnimationTexture = R.drawable.tex_water1;
						
						// Time is shifted by 2000 ns per unit of weightToPlayer, so distant chunks
						// animate out of phase. Within the 800 ms cycle, tex_water1 shows up to
						// 266 ms, tex_water2 up to 533 ms, then tex_water3.
						long dynamicGameTimes = (long) (System.nanoTime() + (2000 * weightToPlayer));
						long normalizedTime = dynamicGameTimes % 800000000;
						
						if(normalizedTime > 533000000L){
							currentAnimationTexture = R.drawable.tex_water3;
						}else if(normalizedTime > 266000000L){
							currentAnimationTexture = R.drawable.tex_water2;
						}
						
						mesh.setTexture(glRenderer.textureManager.getTexture(currentAnimationTexture, false, true, true, true));
					}
					
					mesh.draw(gl, true);
				}
			}
		}else{
			return true;
		}
		
		return true;
	}
	
	public void prepareUninitialized(OpenGLRenderer glRenderer){
		GL11 gl =  glRenderer.glReference;
		
		// Builds without throttling if nothing has been built yet; with no blocks, initialized is
		// still set and nothing gets drawn.
		if(meshes.size() == 0)		
			this.buildMesh(null);
		
		if(meshes != null && !initialized){		
			for(CubeMesh mesh : meshes){
				mesh.bufferToGPU(gl);
				mesh.setTexture(glRenderer.textureManager.getTexture(glRenderer.blockManager.get(mesh.blockType).textureResourceId, false, true, true, true));
			}
			
			initialized = true;
		}
	}
	
	public void voidMesh(GL11 gl){
		// Only uploaded meshes are freed; the next prepareUninitialized rebuilds them from
		// listOfRenderBlocks.
		if(initialized){
			for(CubeMesh mesh : meshes)
				mesh.clearBuffers(gl);
			
			meshes.clear();
			initialized = false;
		}
	}
}

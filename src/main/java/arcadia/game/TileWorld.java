package arcadia.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the visible window of a tile map, taking every tile from one tileset image.
 */
public class TileWorld{
   private int width,height;
   private int worldRows,worldColumns;
   private byte[][] world;
   private int tileSizeX,tileSizeY;
   private int tileColumns,tileRows;
   private Image tiles;
   private int winBaseRow,winBaseColumn;
   private int winRows,winColumns,winRowBound,winColumnBound;
   private int windowX, windowY;
   private int clipWidth, clipHeight, clipX, clipY;
   
   public TileWorld(byte[][] world, Image tiles, int tileColumns, int tileRows,
       int clipX, int clipY, int clipWidth, int clipHeight){
      /*
       simula la definizione degli indici dei tiles di un mondo.
       world: matrice di cui ciascun elemento definisce l' indice del tile relativo.
       Si parte da zero, 0 corrisponde al tile in posizione 0,0; 1 al tile in posizione 1,0, e così via.
       tiles: l' immagine contenente tutti i tiles (tutti della stessa dimensione)
       tileColumns, tileRows: numero di tiles che c'è in ciascuna riga e colonna della tiles
       clipX, clipY, clipWidth, clipHeight: definiscono il clip dello schermo di gioco
       */
      this.world=world;
      this.tiles=tiles;
      
      worldRows=world.length;
      // world needs at least one row; every row is treated as long as row 0.
      worldColumns=world[0].length;
      
      this.tileColumns=tileColumns;
      this.tileRows=tileRows;
      // A 128 px tileset with 8 columns gives 16 px tiles.
      tileSizeX=tiles.getWidth()/tileColumns;
      tileSizeY=tiles.getHeight()/tileRows;
      
      this.clipWidth=clipWidth;
      this.clipHeight=clipHeight;
      this.clipX=clipX;
      this.clipY=clipY;
      
      // One extra tile covers a window not aligned to tiles, and one more a clip that is not a
      // whole number of tiles: 100 px with 16 px tiles gives 8, 96 px gives 7.
      winColumns=clipWidth/tileSizeX + (clipWidth%tileSizeX==0 ? 1 : 2);
      winRows=clipHeight/tileSizeY + (clipHeight%tileSizeY==0 ? 1 : 2);
      if (winColumns>worldColumns)
         winColumns=worldColumns;
      // Largest base column that keeps the drawn window inside world; the same holds for rows
      // below.
      winColumnBound=worldColumns-winColumns;
      if (winRows>worldRows)
         winRows=worldRows;
      winRowBound=worldRows-winRows;
   }
   
   int oldClipX,oldClipY,oldClipWidth,oldClipHeight;
   int tileIndex, tileX, tileY;
   
   public void drawTiles(Graphics g){
      oldClipX=g.getClipX();
      oldClipY=g.getClipY();
      oldClipWidth=g.getClipWidth();
      oldClipHeight=g.getClipHeight();
      for (int r=winBaseRow; r<winRows+winBaseRow; r++){
         for (int c=winBaseColumn; c<winColumns+winBaseColumn; c++){
            tileIndex=world[r][c];
            // Row-major position in the tileset: index 10 with 8 columns is column 2, row 1.
            int cB=tileIndex%tileColumns;
            int rB=tileIndex/tileColumns;
            tileY=r*tileSizeY-windowY;
            tileX=c*tileSizeX-windowX;
            // Reset to the game area for each tile, since clipRect only intersects with the
            // previous tile's clip.
            g.setClip(clipX,clipY,clipWidth,clipHeight);
            g.clipRect(tileX+clipX,tileY+clipY,tileSizeX,tileSizeY);
            // imposto il clip sul tile corrente
            g.drawImage(tiles,tileX+clipX - cB*tileSizeX, tileY+clipY - rB*tileSizeY,Graphics.TOP|Graphics.LEFT);
         }
      }
      g.setClip(oldClipX,oldClipY,oldClipWidth,oldClipHeight);
   }
   
   public void moveWin(int offX, int offY){
      setWinXY(windowX+offX,windowY+offY);
   }
   
   public void setWinXY(int x, int y){
      windowX=x;
      windowY=y;
      // Only the base tile is clamped; windowX and windowY keep the raw value, and isBound*
      // reports the edges.
      winBaseColumn=windowX/tileSizeX;
      if (winBaseColumn>winColumnBound)
         winBaseColumn=winColumnBound;
      if (winBaseColumn<0)
         winBaseColumn=0;
      winBaseRow=windowY/tileSizeY;
      if (winBaseRow>winRowBound)
         winBaseRow=winRowBound;
      if (winBaseRow<0)
         winBaseRow=0;
   }
   
   public int getWinX(){
      return windowX;
   }
   
   public int getWinY(){
      return windowY;
   }
   
   public byte getTileIndex(int row, int column){
      return world[row][column];
   }
   
   public boolean isBoundLeft(){
      return windowX<=0;
   }
   
   public boolean isBoundRight(){
      // True once the window's right edge reaches the world's right edge in pixels.
      return windowX >= worldColumns*tileSizeX-clipWidth;
   }
   
   public boolean isBoundUp(){
      return windowY<=0;
   }
   
   public boolean isBoundDown(){
      return windowY >= worldRows*tileSizeY-clipHeight;
   }
}

package arcadia.game.jetski;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays tone music and WAV effects through Nokia Sound, one at a time, and loops a MIDI background
 * through MMAPI.
 */
public class FXManager implements SoundListener {
	
	private JSCanvas canvas;
	
	//costanti indici settings
	public static final byte MUSICSETTING=0, SOUNDSETTING=1;
	// default settings: musica abilitata e effetti abilitati
	public static byte[] DEFAULTSETTINGS={1,1};
	/**
	 * Index with MUSICSETTING or SOUNDSETTING; 1 means on, 0 off. getSettings returns this same
	 * array.
	 */
	private byte[] settings;
	
	//costanti di suono
	public static final byte NONE=0,
						   WELCOME=1,
						   OVERVIEW=2,
						   LEVELOK=3,
						   GAMEOVER=4,
						   HISCORE=6,
						   HISCOREOK=7,
						   OUTOFGAS=8,
						   GETREADY=9,
						   YOUWRECK=10,
						   ENDGAME=11,
						   BNSPOINT=20,
						   BNSFUEL=21,
						   BNSLIFE=22,
						   BNSSPEED=23,
						   BNSMULTI=24,
						   EXPLOSION=30,
						   JUMP=31,
						   DIVE=32,
						   WRECK=33,
						   PLAY=70,
						   TEST=0x7F;
	 private int currentSoundId=NONE;
	 // volume delle due componenti audio di gioco: musica e effetti
	 private int volume=100;
	 // Sound in riproduzione in questo momento
	 private Sound playingSound;
	 // FX Sound
	 private Sound explosionSound;
	 private Sound diveSound;
	 private Sound wreckSound;
	 // Nokia Sound
	 private Sound welcomeSound;
	 private Sound overviewSound;
	 private Sound levelOkSound;
	 private Sound gameOverSound;
	 private Sound bnsPointSound;
	 private Sound bnsFuelSound;
	 private Sound jumpSound;
	 private Sound hiScoreSound;
	 private Sound hiScoreOkSound;
	 private Sound outOfGasSound;
	 private Sound getReadySound;
	 private Sound youWreckSound;
	 private Sound endGameSound;
	 private Sound bnsLifeSound;
	 private Sound bnsSpeedSound;
	 private Sound bnsMultiSound;
	 // midi player
	 private Player midiPlayer;
	 private boolean midiPlaying=false;
	
	public FXManager(byte[] settings){
		// esiste un setting per la musica e lo stesso vale per gli effetti
		this.settings=settings;
		// PRELOAD dei suoni
		byte[] welcome=ResourceManager.load("/welcome.ott");
		byte[] overview=ResourceManager.load("/overview.ott");
		byte[] levelOk=ResourceManager.load("/levelok.ott");
		byte[] gameOver=ResourceManager.load("/gameover.ott");
		byte[] jump=ResourceManager.load("/jump.ott");
		byte[] hiScore=ResourceManager.load("/hiscore.ott");
		byte[] hiScoreOk=ResourceManager.load("/hiscoreok.ott");
		byte[] outOfGas=ResourceManager.load("/outofgas.ott");
		byte[] getReady=ResourceManager.load("/getready.ott");
		byte[] youWreck=ResourceManager.load("/youwreck.ott");
		byte[] endGame=ResourceManager.load("/endgame.ott");
		byte[] bnsPoint=ResourceManager.load("/bnspoint.ott");
		byte[] bnsFuel=ResourceManager.load("/bnsfuel.ott");
		byte[] bnsLife=ResourceManager.load("/bnslife.ott");
		byte[] bnsSpeed=ResourceManager.load("/bnsspeed.ott");
		byte[] bnsMulti=ResourceManager.load("/bnsmulti.ott");
		welcomeSound=new Sound(welcome,Sound.FORMAT_TONE);
		overviewSound=new Sound(overview,Sound.FORMAT_TONE);
		levelOkSound=new Sound(levelOk,Sound.FORMAT_TONE);
		gameOverSound=new Sound(gameOver,Sound.FORMAT_TONE);
		jumpSound=new Sound(jump,Sound.FORMAT_TONE);
		hiScoreSound=new Sound(hiScore,Sound.FORMAT_TONE);
		hiScoreOkSound=new Sound(hiScoreOk,Sound.FORMAT_TONE);
		outOfGasSound=new Sound(outOfGas,Sound.FORMAT_TONE);
		getReadySound=new Sound(getReady,Sound.FORMAT_TONE);
		youWreckSound=new Sound(youWreck,Sound.FORMAT_TONE);
		endGameSound=new Sound(endGame,Sound.FORMAT_TONE);
		bnsPointSound=new Sound(bnsPoint,Sound.FORMAT_TONE);
		bnsFuelSound=new Sound(bnsFuel,Sound.FORMAT_TONE);
		bnsLifeSound=new Sound(bnsLife,Sound.FORMAT_TONE);
		bnsSpeedSound=new Sound(bnsSpeed,Sound.FORMAT_TONE);
		bnsMultiSound=new Sound(bnsMulti,Sound.FORMAT_TONE);
		// preload FX sound
		byte[] explosion=ResourceManager.load("/explosion.wav");
		byte[] dive=ResourceManager.load("/dive.wav");
		byte[] wreck=ResourceManager.load("/wreck.wav");
		explosionSound=new Sound(explosion,Sound.FORMAT_WAV);
		diveSound=new Sound(dive,Sound.FORMAT_WAV);
		wreckSound=new Sound(wreck,Sound.FORMAT_WAV);
		// si suppone che per le musiche  (Sound.FORMAT_TONE) non occorra fare il preload
		playingSound=welcomeSound;
		// midi player
		try{
			// Realized and prefetched up front so start() has less to do when play(PLAY) arrives;
			// loop count -1 loops without end.
			midiPlayer=Manager.createPlayer(getClass().getResourceAsStream("/jetski.mid"),"audio/midi");
			midiPlayer.realize();
			midiPlayer.prefetch();
			midiPlayer.setLoopCount(-1);
			((VolumeControl)midiPlayer.getControl("VolumeControl")).setLevel(100);
		}
		catch(Exception e){
			// Without a working player the game goes on without music: the calls below skip it.
			if (midiPlayer!=null)
				midiPlayer.close();
			midiPlayer=null;
		}
	}
	
	public byte[] getSettings(){
		return settings;
	}
	
	public boolean isSettingOn(int whichSetting){
		return settings[whichSetting]==1;
	}
	
	public void invertSetting(int whichSetting){
		// Toggles 0 and 1: (1+1)%2 is 0, (0+1)%2 is 1.
		settings[whichSetting]=(byte)((settings[whichSetting]+1) % 2);
	}
	
	public void changeMidiVolume(int changeValue){
		// Reaching level 0 turns the music setting off and stops all sound; any positive level
		// turns it back on.
		if (midiPlayer==null)
			return;
		VolumeControl vc=(VolumeControl)midiPlayer.getControl("VolumeControl");
		vc.setLevel(vc.getLevel()+changeValue);
		if (vc.getLevel()<=0){
			// se il volume è zero, disabilito automaticamente il setting della musica
			settings[MUSICSETTING]=0;
			stopSound();
		}
		else settings[MUSICSETTING]=1;
	}
	
	public int getMidiVolume(){
		if (midiPlayer==null)
			return 0;
		VolumeControl vc=(VolumeControl)midiPlayer.getControl("VolumeControl");
		return vc.getLevel();
	}
	
	private void playMusic(Sound sound){
		// la musica è riproducibile solo se il setting corrispondente è ON
		if (settings[MUSICSETTING]==1){
			// Stops the current Sound first so two never overlap.
			if (playingSound.getState()==Sound.SOUND_PLAYING)
				playingSound.stop();
			try{
				// If MIDI was running it is paused and this object becomes the listener, so
				// soundStateChanged resumes it when the sound ends; midiPlaying stays true for
				// that check.
				if (midiPlayer!=null && midiPlayer.getState()==Player.STARTED){
					midiPlayer.stop();
					// implementiamo il sound listener, così quando il suono finirà farà ripartire la musica
					playingSound=sound;
					playingSound.setSoundListener(this);
					playingSound.play(1);
				}
				else{
					playingSound=sound;
					playingSound.play(1);
				}
			}
			catch (MediaException me){}
		}
	}
	
	private void playEffect(Sound sound){
		// gli effetti sonori sono riproducibili solo se il setting corrispondente è ON
		if (settings[SOUNDSETTING]==1){
			// questo controlla se un altro Sound sta riproducendo, e nel caso lo interrompe,
			// serve a evitare la sovrapposizione di suoni
			if (playingSound.getState()==Sound.SOUND_PLAYING)
				playingSound.stop();
			try{
				if (midiPlayer!=null && midiPlayer.getState()==Player.STARTED){
					midiPlayer.stop();
					// implementiamo il sound listener, così quando il suono finirà farà ripartire la musica
					playingSound=sound;
					playingSound.setSoundListener(this);
					playingSound.play(1);
				}
				else{
					playingSound=sound;
					playingSound.play(1);
				}
			}
			catch (MediaException me){
			}
		}
	}
	
	/**
	 * JUMP, HISCORE, HISCOREOK and the bonus and FX ids follow the sound setting, the rest follow
	 * the music setting; an unknown id plays nothing but still becomes currentSoundId.
	 */
	public void play(int soundId){
		if (soundId==WELCOME)
			playMusic(welcomeSound);
		else if (soundId==OVERVIEW)
			playMusic(overviewSound);
		else if (soundId==LEVELOK)
			playMusic(levelOkSound);
		else if (soundId==GAMEOVER)
			playMusic(gameOverSound);
		else if (soundId==JUMP)
			playEffect(jumpSound);
		else if (soundId==HISCORE)
			playEffect(hiScoreSound);
		else if (soundId==HISCOREOK)
			playEffect(hiScoreOkSound);
		else if (soundId==OUTOFGAS)
			playMusic(outOfGasSound);
		else if (soundId==GETREADY)
			playMusic(getReadySound);
		else if (soundId==YOUWRECK)
			playMusic(youWreckSound);
		else if (soundId==ENDGAME)
			playMusic(endGameSound);
		else if (soundId==BNSPOINT)
			playEffect(bnsPointSound);
		else if (soundId==BNSFUEL)
			playEffect(bnsFuelSound);
		else if (soundId==BNSLIFE)
			playEffect(bnsLifeSound);
		else if (soundId==BNSSPEED)
			playEffect(bnsSpeedSound);
		else if (soundId==BNSMULTI)
			playEffect(bnsMultiSound);
		else if (soundId==PLAY){
			if (settings[MUSICSETTING]==1 && midiPlayer!=null){
				try{
					midiPlayer.start();
					midiPlaying=true;
				}
				catch(MediaException me){}
			}
		}
		else if (soundId==EXPLOSION)
			playEffect(explosionSound);
		else if (soundId==DIVE)
			playEffect(diveSound);
		else if (soundId==WRECK)
			playEffect(wreckSound);
		currentSoundId=soundId;
	}
	
	/**
	 * Clearing midiPlaying keeps soundStateChanged from restarting the music.
	 */
	public void stopSound(){
		currentSoundId=NONE;
		if (playingSound.getState()!=Sound.SOUND_STOPPED)
			playingSound.stop();
		try{
			if (midiPlayer!=null)
				midiPlayer.stop();
			midiPlaying=false;
		}
		catch(MediaException me){}
	}
	
	public void shutDown(){
		stopSound();
		// Frees what the constructor took: the MIDI player and the preloaded FX sounds.
		if (midiPlayer!=null)
			midiPlayer.close();
		explosionSound.release();
		diveSound.release();
		wreckSound.release();
	}
	
	public void soundStateChanged(Sound sound, int stateChange){
		// Restarts MIDI only if it was playing before the Sound and that Sound has now stopped.
		if (midiPlaying && stateChange==Sound.SOUND_STOPPED){
			play(PLAY);
			try{
				midiPlayer.start();
				midiPlaying=true;
			}
			catch(MediaException me){}
		}
	}

}

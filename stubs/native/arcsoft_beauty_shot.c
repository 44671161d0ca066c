/* Stand-in for the vendor "arcsoft_beauty_shot" library, which FaceBeautyJni loads before
 * somcfacebeauty. The stand-in face engine lives wholly in somcfacebeauty.c; this library only
 * has to be present for System.loadLibrary. */
int arcsoft_beauty_shot_present = 1;

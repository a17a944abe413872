/*
 * Stand-in for libDGKit.so, the native game engine that DGKitActivity hosts. It draws and plays
 * nothing: each native method of DGKitActivity writes one line, its name and arguments, to stderr
 * (stdout is the test runner's channel) and appends it to engine.log in the files folder that
 * NativeCreateApp hands it. The resolution is 1280x720; the gfx multiplier is 2 from density 320 up.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static char	logPath[4096];
static float	fDensity;

static void LogCall( const char *format, ... )
{
	char	line[8192];
	va_list	args;

	va_start( args, format );
	vsnprintf( line, sizeof( line ), format, args );
	va_end( args );

	fprintf( stderr, "DGKit engine: %s\n", line );

	if ( logPath[0] != 0 )
	{
		FILE *file = fopen( logPath, "a" );

		if ( file != NULL )
		{
			fprintf( file, "%s\n", line );
			fclose( file );
		}
	}
}

static const char *Bool( jboolean b )
{
	return b ? "true" : "false";
}

#define JNI_METHOD( type, name )	JNIEXPORT type JNICALL Java_com_zalmevan_dgkit_DGKitActivity_##name

JNI_METHOD( void, NativeCreateApp )( JNIEnv *env, jobject self, jobject assetManager, jstring strFilesPath, jstring strCachePath, jfloat fAPIDensity, jint nAPILevel, jint nAudioSampleRate, jint nAudioBufferSize )
{
	const char *files = ( *env )->GetStringUTFChars( env, strFilesPath, NULL );
	const char *cache = ( *env )->GetStringUTFChars( env, strCachePath, NULL );

	snprintf( logPath, sizeof( logPath ), "%s/engine.log", files );
	fDensity = fAPIDensity;
	LogCall( "NativeCreateApp(%s, %s, %s, %.1f, %d, %d, %d)", assetManager ? "assets" : "null", files, cache, fAPIDensity, nAPILevel, nAudioSampleRate, nAudioBufferSize );

	( *env )->ReleaseStringUTFChars( env, strFilesPath, files );
	( *env )->ReleaseStringUTFChars( env, strCachePath, cache );
}

JNI_METHOD( void, NativeOnDestroy )( JNIEnv *env, jobject self )		{ LogCall( "NativeOnDestroy()" ); }
JNI_METHOD( void, NativeOnPause )( JNIEnv *env, jobject self )		{ LogCall( "NativeOnPause()" ); }
JNI_METHOD( void, NativeOnResume )( JNIEnv *env, jobject self )		{ LogCall( "NativeOnResume()" ); }
JNI_METHOD( void, NativeOnStart )( JNIEnv *env, jobject self )		{ LogCall( "NativeOnStart()" ); }
JNI_METHOD( void, NativeOnStop )( JNIEnv *env, jobject self )			{ LogCall( "NativeOnStop()" ); }
JNI_METHOD( void, NativeOnBackPressed )( JNIEnv *env, jobject self )	{ LogCall( "NativeOnBackPressed()" ); }

JNI_METHOD( void, NativeOnFocus )( JNIEnv *env, jobject self, jboolean bFocused )
{
	LogCall( "NativeOnFocus(%s)", Bool( bFocused ) );
}

JNI_METHOD( void, NativeSetSurface )( JNIEnv *env, jobject self, jobject surface )
{
	LogCall( "NativeSetSurface(%s)", surface ? "surface" : "null" );
}

JNI_METHOD( void, NativeOnIAPPurchaseComplete )( JNIEnv *env, jobject self, jstring strItemId, jboolean bSuccess )
{
	const char *itemId = ( *env )->GetStringUTFChars( env, strItemId, NULL );

	LogCall( "NativeOnIAPPurchaseComplete(%s, %s)", itemId, Bool( bSuccess ) );
	( *env )->ReleaseStringUTFChars( env, strItemId, itemId );
}

JNI_METHOD( jint, NativeGetAppResolutionW )( JNIEnv *env, jobject self )
{
	LogCall( "NativeGetAppResolutionW() = 1280" );
	return 1280;
}

JNI_METHOD( jint, NativeGetAppResolutionH )( JNIEnv *env, jobject self )
{
	LogCall( "NativeGetAppResolutionH() = 720" );
	return 720;
}

JNI_METHOD( jint, NativeGetScreenGfxMultiplier )( JNIEnv *env, jobject self )
{
	int nMultiplier = fDensity >= 320.0f ? 2 : 1;

	LogCall( "NativeGetScreenGfxMultiplier() = %d", nMultiplier );
	return nMultiplier;
}

JNI_METHOD( void, NativeOnAdColonyAdAvailabilityChange )( JNIEnv *env, jobject self, jboolean bAvailable, jstring strZoneId )
{
	const char *zoneId = ( *env )->GetStringUTFChars( env, strZoneId, NULL );

	LogCall( "NativeOnAdColonyAdAvailabilityChange(%s, %s)", Bool( bAvailable ), zoneId );
	( *env )->ReleaseStringUTFChars( env, strZoneId, zoneId );
}

JNI_METHOD( void, NativeOnAdColonyAdAttemptFinished )( JNIEnv *env, jobject self )	{ LogCall( "NativeOnAdColonyAdAttemptFinished()" ); }
JNI_METHOD( void, NativeOnAdColonyAdStarted )( JNIEnv *env, jobject self )			{ LogCall( "NativeOnAdColonyAdStarted()" ); }

JNI_METHOD( void, NativeOnAdColonyV4VCReward )( JNIEnv *env, jobject self, jboolean bSuccess )
{
	LogCall( "NativeOnAdColonyV4VCReward(%s)", Bool( bSuccess ) );
}

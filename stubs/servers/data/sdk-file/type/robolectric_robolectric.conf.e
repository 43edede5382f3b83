# Stand-in TYPE config for the native detection stand-in (liblightIDSDK), written for this project.
# Camera config of device robolectric_robolectric (Build.BRAND_Build.MODEL under Robolectric SDK 35):
# frame size in pixels, ISO, exposure time in ns, focus distance in diopters.
width=1280
height=720
iso=800
exposure=20000000
focus=0.3

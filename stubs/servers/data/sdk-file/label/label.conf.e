# Stand-in LABEL config for the native detection stand-in (liblightIDSDK), written for this project.
# size.<lid size index> = real width of a light of that size in metres (distance = size * fx / width in pixels).
size.0=0.30
size.1=0.60

# Stand-in MODEL file for the native detection stand-in (liblightIDSDK), written for this project.
model=rnet.bin
net=rnet
kind=weights

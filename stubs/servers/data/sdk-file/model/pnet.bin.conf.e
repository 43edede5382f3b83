# Stand-in MODEL file for the native detection stand-in (liblightIDSDK), written for this project.
model=pnet.bin
net=pnet
kind=weights

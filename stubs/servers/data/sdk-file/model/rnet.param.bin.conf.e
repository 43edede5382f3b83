# Stand-in MODEL file for the native detection stand-in (liblightIDSDK), written for this project.
model=rnet.param.bin
net=rnet
kind=param

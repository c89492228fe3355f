userSession.roles.contains('Signer')
